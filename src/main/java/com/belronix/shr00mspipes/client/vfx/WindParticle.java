package com.belronix.shr00mspipes.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A single wind streak of the vacuum attachment, rendered as a flat ribbon so
 * it reads as a gust line rather than a square puff.
 *
 * <p>The streak homes in on the vacuum's intake point and fades out as it gets
 * there.
 */
public class WindParticle extends TextureSheetParticle {

    private final Vec3 target;
    private final Vec3 curlAxis;
    private final float curl;
    private final float width;
    private final float length;
    private final float maxAlpha;
    /** Per-particle offset into the shared sway sine, so streaks do not pulse
     *  in lockstep. */
    private final float wobblePhase;

    protected WindParticle(final ClientLevel level, final double x, final double y, final double z,
                           final double tx, final double ty, final double tz,
                           final SpriteSet sprites) {
        super(level, x, y, z);
        this.target = new Vec3(tx, ty, tz);
        // move() then passes through blocks without collision.
        this.hasPhysics = false;
        this.gravity = 0;
        this.friction = 1;
        // 30 to 49 ticks.
        this.lifetime = 30 + this.random.nextInt(20);
        this.width = 0.04F + this.random.nextFloat() * 0.03F;
        this.length = 0.5F + this.random.nextFloat() * 0.45F;
        this.maxAlpha = 0.6F + this.random.nextFloat() * 0.3F;
        // Strength 0.015 to 0.035. The random sign picks which way the streak bends.
        this.curl = (this.random.nextBoolean() ? 1 : -1) * (0.015F + this.random.nextFloat() * 0.02F);
        this.wobblePhase = this.random.nextFloat() * Mth.TWO_PI;

        final Vec3 to = this.target.subtract(x, y, z);
        Vec3 normal = to.normalize();
        // Pick a helper axis that is not near-parallel to the heading, so the cross
        // product never vanishes for a near-vertical heading.
        final Vec3 helper = Math.abs(normal.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // A start on the target has no heading, so the helper axis is used directly.
        this.curlAxis = to.lengthSqr() < 1.0E-6 ? helper : normal.cross(helper).normalize();

        // Xspeed/yspeed/zspeed carry the target position, so the initial velocity is
        // set here explicitly.
        final Vec3 start = to.lengthSqr() < 1.0E-6
                ? Vec3.ZERO
                : normal.scale(pull(to.length()) * 0.4);
        this.xd = start.x;
        this.yd = start.y;
        this.zd = start.z;

        this.alpha = 0;
        this.pickSprite(sprites);
    }

    /** Desired speed toward the target for a given distance; it rises as the
     *  streak closes in. */
    private static double pull(final double distance) {
        // Blocks per tick. It falls toward 0.045 far away, is about 0.113 at distance 5, and is
        // 0.345 at the 0.2 removal distance.
        return 0.045 + 0.42 / (distance + 1.2);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Compared before incrementing, so the particle is removed on the tick age reaches
        // lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        final Vec3 to = this.target.subtract(this.x, this.y, this.z);
        final double distance = to.length();
        // Matches the point where the reach fade below hits zero.
        if (distance < 0.2) {
            // Reached the intake point.
            this.remove();
            return;
        }

        Vec3 direction = to.scale(1.0 / distance);
        // Pull step for its current range (see {@link #pull}).
        Vec3 desired = direction.scale(pull(distance));

        // A sideways bend on top of the straight pull, stronger near the target, plus a
        // small sine wobble, so streaks sweep in on an arc rather than a rail.
        Vec3 side = direction.cross(this.curlAxis);
        if (side.lengthSqr() > 1.0E-6) {
            side = side.normalize();
            final double wobble = Math.sin(this.age * 0.35 + this.wobblePhase) * 0.012;
            // The bend factor is 2 / distance, capped at 3. It is at most 1 beyond 2 blocks and
            // reaches the cap inside about 0.67.
            desired = desired.add(side.scale(this.curl * Math.min(3.0, 2.0 / distance) + wobble));
        }

        // Ease the velocity toward the desired one so a gust reads as moving air.
        this.xd += (desired.x - this.xd) * 0.14;
        this.yd += (desired.y - this.yd) * 0.14;
        this.zd += (desired.z - this.zd) * 0.14;
        this.move(this.xd, this.yd, this.zd);

        // Fade in after spawning, and out near the end of life and close to the target.
        final float in = Math.min(1, this.age / 6f);
        final float out = Math.min(1, (this.lifetime - this.age) / 8f);
        // Full opacity beyond 0.9 blocks from the target, falling linearly to zero at 0.2.
        final float reach = (float) Mth.clamp((distance - 0.2) / 0.7, 0, 1);
        this.alpha = this.maxAlpha * in * out * reach;
    }

    @Override
    public void render(final VertexConsumer buffer, final Camera camera, final float partial) {
        final Vec3 cam = camera.getPosition();
        final Vector3f centre = new Vector3f(
                (float) (Mth.lerp(partial, this.xo, this.x) - cam.x),
                (float) (Mth.lerp(partial, this.yo, this.y) - cam.y),
                (float) (Mth.lerp(partial, this.zo, this.z) - cam.z));

        final Vector3f heading = new Vector3f((float) this.xd, (float) this.yd, (float) this.zd);
        final float speed = heading.length();
        if (speed < 1.0E-5F) {
            return;
        }
        heading.div(speed);

        // centre is the camera-to-particle vector. The width axis is perpendicular to both the
        // heading and the view line, so the ribbon turns about its heading to face the viewer.
        final Vector3f side = new Vector3f(heading).cross(centre);
        if (side.lengthSquared() < 1.0E-8F) {
            // Heading lies along the view line - no side axis, skip it.
            return;
        }
        // Sets the half-width. The ribbon is 2 × width across.
        side.normalize(this.width);

        // Half-length, because it is applied both ahead of and behind the centre. At speed 0.1 the
        // factor is 0.6, so the ribbon spans 0.6 × length.
        final float stretch = this.length * Mth.clamp(speed * 6, 0.5F, 1.15F) * 0.5F;
        final Vector3f ahead = new Vector3f(heading).mul(stretch);
        final Vector3f tail = new Vector3f(centre).sub(ahead);
        final Vector3f head = new Vector3f(centre).add(ahead);

        final Vector3f a = new Vector3f(tail).sub(side);
        final Vector3f b = new Vector3f(tail).add(side);
        final Vector3f c = new Vector3f(head).add(side);
        final Vector3f d = new Vector3f(head).sub(side);

        final float u0 = this.getU0();
        final float u1 = this.getU1();
        final float v0 = this.getV0();
        final float v1 = this.getV1();
        final int light = this.getLightColor(partial);

        // Wind the quad so it faces the camera, which keeps the ribbon visible from
        // either side.
        final Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        // Vertex order is flipped by the sign of the normal against the view vector.
        if (normal.dot(centre) < 0) {
            vertex(buffer, a, u0, v1, light);
            vertex(buffer, b, u0, v0, light);
            vertex(buffer, c, u1, v0, light);
            vertex(buffer, d, u1, v1, light);
        } else {
            vertex(buffer, d, u1, v1, light);
            vertex(buffer, c, u1, v0, light);
            vertex(buffer, b, u0, v0, light);
            vertex(buffer, a, u0, v1, light);
        }
    }

    private void vertex(final VertexConsumer buffer, final Vector3f p, final float u, final float v,
                        final int light) {
        buffer.addVertex(p.x, p.y, p.z).setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(final float partial) {
        // Ignores block and sky light, so streaks glow in the dark.
        return LightTexture.FULL_BRIGHT;
    }

    /** Creates wind particles with the registered sprite set. */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(final SimpleParticleType type, final ClientLevel level,
                                       final double x, final double y, final double z,
                                       final double tx, final double ty, final double tz) {
            final WindParticle particle = new WindParticle(level, x, y, z, tx, ty, tz, this.sprites);
            // Slight per-streak brightness jitter.
            final float value = 0.9F + level.random.nextFloat() * 0.1F;
            particle.setColor(value, value, value);
            return particle;
        }
    }
}
