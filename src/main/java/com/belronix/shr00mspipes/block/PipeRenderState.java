package com.belronix.shr00mspipes.block;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Everything the pipe model draws from, packed into two longs and carried to
 * the model by model data.
 *
 * <p>Everything in it is supplied by the block entity
 * ({@code PipeBlockEntity#createRenderState}).</p>
 *
 * <p>Layout (key):</p>
 * <pre>
 *   bits  0–11   two bits per face: Connection.ordinal()
 *   bits 12–16   colour + 1, 0 meaning uncoloured
 *   bits 17–22   seamless, one bit per face
 *   bit  23      item form
 *   bits 24–27   centre AttachmentType.index() + 1, 0 meaning empty
 *   bits 28–30   centre state bits
 * </pre>
 *
 * <p><b>Seamless</b> is set on a face where the neighbouring pipe has the same
 * pipe type.</p>
 *
 * <p><b>Attachments</b>, ten bits per face from bit 0:</p>
 * <pre>
 *   bits  0–3   type index + 1, 0 meaning empty
 *   bits  4–6   state bits
 *   bits  7–9   upgrade tier, clamped to 0–4
 * </pre>
 */
public record PipeRenderState(long key, long attachments) {

    public static final ModelProperty<PipeRenderState> PROPERTY = new ModelProperty<>();

    private static final int SEAMLESS_SHIFT = 17;
    private static final long ITEM_BIT = 1L << 23;
    private static final int CENTRE_SHIFT = 24;
    /**
     * Six faces at ten bits each use bits 0–59 of the long.
     */
    private static final int ATTACHMENT_BITS = 10; // 4 type bits, 3 state bits, 3 tier bits
    private static final int STATE_SHIFT = 4;

    /**
     * The item form: a straight run open to the east and west.
     */
    public static final PipeRenderState ITEM = new Builder()
            .connection(Direction.EAST, PipeBlockEntity.Connection.PIPE)
            .connection(Direction.WEST, PipeBlockEntity.Connection.PIPE)
            .item()
            .build();

    /**
     * All-zero fields: every face NONE, colour -1, no centre and no face modules.
     */
    public static final PipeRenderState EMPTY = new PipeRenderState(0L, 0L);

    public PipeBlockEntity.Connection connection(Direction side) {
        // The builder never writes 3, which would index past Connection.values().
        return PipeBlockEntity.Connection.values()[(int) ((key >> (side.ordinal() * 2)) & 0x3L)];
    }

    /** The dye colour, or {@code -1} for none. */
    public int colour() {
        // Five bits store colour + 1, so colours from -1 to 30 round-trip. Colour 14 is stored as
        // 15, while 31 wraps to 0 and reads back as -1.
        return (int) ((key >> 12) & 0x1FL) - 1;
    }

    /** Whether the neighbouring pipe on this face has the same pipe type. */
    public boolean seamless(Direction side) {
        return (key & (1L << (SEAMLESS_SHIFT + side.ordinal()))) != 0L;
    }

    /** Whether this is the item form. */
    public boolean item() {
        return (key & ITEM_BIT) != 0L;
    }

    /**
     * The type index of the centre module, or {@code -1} for none.
     */
    public int centre() {
        // Type indexes 0–14 round-trip; index 15 wraps to 0 and reads as no centre.
        return (int) ((key >> CENTRE_SHIFT) & 0xFL) - 1;
    }

    /** The centre module's state bits. */
    public int centreState() {
        return (int) ((key >> (CENTRE_SHIFT + STATE_SHIFT)) & 0x7L);
    }

    private long attachmentBits(Direction side) {
        // EAST (ordinal 5) occupies bits 50–59. The getters mask off the bits of higher faces.
        return attachments >> (side.ordinal() * ATTACHMENT_BITS);
    }

    /** The type index on this face, or {@code -1} for an empty face. */
    public int attachment(Direction side) {
        return (int) (attachmentBits(side) & 0xFL) - 1;
    }

    /** The face module's state bits. */
    public int attachmentState(Direction side) {
        return (int) ((attachmentBits(side) >> STATE_SHIFT) & 0x7L);
    }

    /** The face module's upgrade tier, 0 to 4. */
    public int attachmentTier(Direction side) {
        return (int) ((attachmentBits(side) >> (STATE_SHIFT + 3)) & 0x7L);
    }

    public static final class Builder {

        private long key;
        private long attachments;

        public Builder connection(Direction side, PipeBlockEntity.Connection connection) {
            // Setters OR into the fields, so setting a face twice merges the bits instead of
            // replacing them.
            key |= (long) connection.ordinal() << (side.ordinal() * 2);
            return this;
        }

        public Builder colour(int colour) {
            key |= (long) ((colour + 1) & 0x1F) << 12;
            return this;
        }

        public Builder seamless(Direction side) {
            key |= 1L << (SEAMLESS_SHIFT + side.ordinal());
            return this;
        }

        public Builder item() {
            key |= ITEM_BIT;
            return this;
        }

        public Builder centre(int typeIndex, int state) {
            key |= (long) ((typeIndex + 1) & 0xF) << CENTRE_SHIFT;
            key |= (long) (state & 0x7) << (CENTRE_SHIFT + STATE_SHIFT);
            return this;
        }

        public Builder attachment(Direction side, int typeIndex, int state, int tier) {
            // Tiers outside 0–4 are clamped, while type and state are masked and wrap.
            long bits = ((typeIndex + 1) & 0xFL)
                    | ((long) (state & 0x7) << STATE_SHIFT)
                    | ((long) Math.max(0, Math.min(4, tier)) << (STATE_SHIFT + 3));
            attachments |= bits << (side.ordinal() * ATTACHMENT_BITS);
            return this;
        }

        public PipeRenderState build() {
            return new PipeRenderState(key, attachments);
        }

    }

}
