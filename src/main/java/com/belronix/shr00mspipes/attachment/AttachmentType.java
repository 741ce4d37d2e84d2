package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Describes one kind of pipe attachment and creates their in world instances.<br>
 * <br>
 *  The physical item behind a type is looked up through the type's id in the item registry.
 */
public final class AttachmentType<A extends PipeAttachment> {

    /** Rules for where an attachment may be placed on a pipe block entity. */
    public enum Placement {

        /** Placed on any free face that is not connected to another pipe. */
        BLOCK_FACE,

        /** Placed on any free face that faces a container, but not another pipe. */
        CONTAINER_FACE,

        /** Placed on the centre of the pipe. */
        CENTRE,

        /** Placed on any free face regardless of what it leads to. */
        ANY_FACE
    }

    /** Creates the runtime instance for a registered type. */
    @FunctionalInterface
    public interface Factory<A extends PipeAttachment> {
        A create(AttachmentType<A> type, PipeBlockEntity pipe, @Nullable Direction face);
    }

    private final ResourceLocation id;
    private final int index;
    private final Factory<A> factory;
    private final Placement placement;

    /**
     * Package private, so types can only be created within this package.
     */
    AttachmentType(ResourceLocation id, int index, Factory<A> factory, Placement placement) {
        this.id = id;
        this.index = index;
        this.factory = factory;
        this.placement = placement;
    }

    public ResourceLocation id() {
        return id;
    }

    /** The numeric index of this type. */
    public int index() {
        return index;
    }

    public Placement placement() {
        return placement;
    }

    public A create(PipeBlockEntity pipe, @Nullable Direction face) {
        return factory.create(this, pipe, face);
    }

    /** The physical attachment item of this type, {@link net.minecraft.world.item.Items#AIR} until registered. */
    public Item item() {
        // A null lookup is treated as air, so callers always get an Item.
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null ? Items.AIR : item;
    }

    /** True when  this type occupies the single centre slot of a pipe. */
    public boolean isCentre() {
        return placement == Placement.CENTRE;
    }

    /**
     * Checks whether this attachment may be placed on a pipe block entity.
     *
     * @param pipe the pipe block entity receiving the attachment
     * @param face the face addressed, may be null
     *
     * @return true when  the placement is allowed
     */
    public boolean canPlace(PipeBlockEntity pipe, @Nullable Direction face) {
        return placementProblem(pipe, face) == null;
    }

    /**
     * Explains why this attachment may not be placed on a pipe block entity, null when the placement
     * is allowed.
     *
     * @param pipe the pipe block entity receiving the attachment
     * @param face the face addressed, may be null
     */
    @Nullable
    public Component placementProblem(PipeBlockEntity pipe, @Nullable Direction face) {
        // Centre placement ignores the face and only checks the pipe's single centre slot.
        if (placement == Placement.CENTRE) {
            PipeAttachment centre = pipe.getCentre();
            if (centre == null) return null;
            return Component.translatable("message.shr00mspipes.centre_occupied", centre.getType().item().getDescription());
        }

        // Every face placement needs a face and a free attachment slot there.
        if (face == null || pipe.getAttachment(face) != null) {
            return Component.translatable("message.shr00mspipes.cannot_place_attachment");
        }

        return switch (placement) {
            case BLOCK_FACE -> pipe.isPipeConnected(face) ? Component.translatable("message.shr00mspipes.cannot_place_attachment") : null;
            case CONTAINER_FACE -> {
                if (facesContainer(pipe, face)) yield null;
                yield Component.translatable("message.shr00mspipes.needs_container", item().getDescription());
            }
            // CENTRE has already returned above. It is listed only because the switch expression
            // must cover every constant.
            case CENTRE, ANY_FACE -> null;
        };
    }

    /**
     *  Whether a face leads into a container, meaning a neighbour exposing one of the pipe units'
     * target capabilities. On the client any non air, non pipe neighbour counts.
     *
     * Air neighbours and other pipes do not face a container.
     */
    public static boolean facesContainer(PipeBlockEntity pipe, Direction face) {
        Level level = pipe.getLevel();
        // A pipe not yet in a level faces no container.
        if (level == null) return false;

        BlockPos neighbour = pipe.getBlockPos().relative(face);
        // another pipe block entity is not a container face
        if (level.getBlockEntity(neighbour) instanceof PipeBlockEntity) return false;
        // an open face does not face a container
        if (level.getBlockState(neighbour).isAir()) return false;

        // On the client any non air, non pipe neighbour passes. Capabilities are only queried off
        // the client.
        if (level.isClientSide) return true;

        for (PipeUnit unit : pipe.getUnits()) {
            BlockCapability<?, Direction> capability = unit.targetCapability();
            // Units without a target capability are skipped. If none have one, the face never
            // counts as a container.
            if (capability == null) continue;

            // Queried on the neighbour's side that faces back at the pipe, so a pipe face of NORTH
            // checks the neighbour's SOUTH side.
            if (level.getCapability(capability, neighbour, face.getOpposite()) != null) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
