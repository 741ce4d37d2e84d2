/*
 * Client visuals for vacuum attachments, driven from two entry points. vacuumTick runs for each
 * vacuum on every client tick. It records the vacuum in a weak set, and if the vacuum is active
 * and particles are enabled, it spawns wind streaks at random open-air points in the range box,
 * aimed at the intake point. renderLevel draws the range box of each nearby recorded vacuum after
 * translucent blocks while a wrench is held, and prunes stale entries from the set as it goes.
 */
package com.belronix.shr00mspipes.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.init.ModParticles;
import com.belronix.shr00mspipes.init.ModTags;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The client-side effects for the attachment features: wind particles
 * streaming into each running vacuum's intake point, and an outline box
 * showing the vacuum's range while a wrench is held.
 */
public final class AttachmentVfx {

    /** Every vacuum that has ticked on the client, kept so its range box can be
     *  drawn. Weak keys: unloaded instances drop out on their own. */
    private static final Set<VacuumAttachment> VACUUMS =
            Collections.newSetFromMap(new WeakHashMap<>());

    private AttachmentVfx() {
    }

    /** Registers the wind particle provider. */
    public static void registerProviders(final RegisterParticleProvidersEvent event) {
        // The provider's constructor takes the sprite set, so each particle it creates gets its
        // texture from that set.
        event.registerSpriteSet(ModParticles.VACUUM_WIND.get(), WindParticle.Provider::new);
    }

    /** One client tick of vacuum wind: spawn the streaks for a running vacuum. */
    public static void vacuumTick(final VacuumAttachment vacuum) {
        // The vacuum is recorded before the early returns, so a vacuum that is inactive, or one
        // seen while particles are disabled, still gets its range box drawn.
        VACUUMS.add(vacuum);
        final Level level = vacuum.getLevel();
        if (level == null || !vacuum.isActive() || !ClientConfig.particlesEnabled()) {
            return;
        }

        final RandomSource random = level.random;
        final int range = vacuum.getRange();
        // The expected number of streaks per tick grows with the square of the range, and the
        // fractional part becomes the chance of one more. For example, range 10 at density 1 gives
        // 3.3, so 3 streaks plus a 30% chance of a fourth; range 4 gives 0.78, so 0 or 1.
        final double rate = (0.3 + 0.03 * range * range) * ClientConfig.particleDensity();
        int count = (int) rate;
        if (random.nextDouble() < rate - count) {
            count++;
        }
        if (count <= 0) {
            return;
        }

        final AABB box = vacuum.getRangeBox();
        final Vec3 intake = vacuum.getIntakePoint();
        final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // A few attempts to land the streak start in open air, away from the intake.
            for (int attempt = 0; attempt < 3; attempt++) {
                final double x = Mth.lerp(random.nextDouble(), box.minX, box.maxX);
                final double y = Mth.lerp(random.nextDouble(), box.minY, box.maxY);
                final double z = Mth.lerp(random.nextDouble(), box.minZ, box.maxZ);
                // This is a squared distance, so points within about 0.89 blocks of the intake are
                // rejected.
                if (intake.distanceToSqr(x, y, z) < 0.8) {
                    continue;
                }
                scratch.set(x, y, z);
                // A point inside a solid-rendering block is rejected, and after three rejected
                // attempts this streak is skipped for the tick.
                if (level.getBlockState(scratch).isSolidRender(level, scratch)) {
                    continue;
                }
                // Xspeed/yspeed/zspeed carry the target position, not a velocity.
                level.addParticle(ModParticles.VACUUM_WIND.get(), x, y, z,
                        intake.x, intake.y, intake.z);
                break;
            }
        }
    }

    /** Draws the range box while the player holds a wrench. */
    public static void renderLevel(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || VACUUMS.isEmpty()) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        if (!player.getMainHandItem().is(ModTags.Items.WRENCHES)
                && !player.getOffhandItem().is(ModTags.Items.WRENCHES)) {
            return;
        }

        final long now = mc.level.getGameTime();
        final Vec3 camera = event.getCamera().getPosition();
        final PoseStack pose = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        final VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        boolean drew = false;
        final Iterator<VacuumAttachment> it = VACUUMS.iterator();
        while (it.hasNext()) {
            final VacuumAttachment vacuum = it.next();
            // An entry is dropped when it belongs to another level, when clientSeen lags more than
            // 5 game ticks behind now, or when its pipe is removed. Removing through the iterator
            // is what allows the set to change during the loop.
            if (vacuum.getLevel() != mc.level || now - vacuum.clientSeen > 5
                    || vacuum.getPipe().isRemoved()) {
                it.remove();
                continue;
            }
            // Pipes more than 48 blocks away (squared distance 2304) are skipped but stay in the
            // set.
            if (vacuum.getPipe().getBlockPos().distSqr(player.blockPosition()) > 48 * 48) {
                continue;
            }
            // The pose stack is camera-relative, so the world-space box is shifted by the camera
            // position.
            final AABB box = vacuum.getRangeBox().move(-camera.x, -camera.y, -camera.z);
            // Alpha swings between 0.3 and 0.8, and the partial tick smooths it between ticks. At
            // 0.15 radians per tick, one cycle takes about 42 ticks.
            final float pulse = 0.55F + 0.25F * (float) Math.sin(((double) now
                    + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.15);
            if (vacuum.isActive()) {
                LevelRenderer.renderLineBox(pose, lines, box, 0.55F, 0.95F, 0.35F, pulse);
            } else {
                LevelRenderer.renderLineBox(pose, lines, box, 0.6F, 0.6F, 0.6F, 0.45F);
            }
            drew = true;
        }
        // The shared lines buffer is flushed only when at least one box was added this frame.
        if (drew) {
            buffers.endBatch(RenderType.lines());
        }
    }
}
