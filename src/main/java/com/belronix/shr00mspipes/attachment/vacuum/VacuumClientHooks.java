package com.belronix.shr00mspipes.attachment.vacuum;

import com.belronix.shr00mspipes.client.vfx.AttachmentVfx;

/**
 * The Vacuum Kit's client-side effects, kept off {@link VacuumAttachment}.
 */
final class VacuumClientHooks {

    /**
     * Static helpers only; never instantiated.
     */
    private VacuumClientHooks() {}

    /**
     * One client tick of effects. Called by {@link VacuumAttachment#clientTick}.
     */
    static void tick(VacuumAttachment vacuum) {
        // Delegates all client visuals to AttachmentVfx.
        AttachmentVfx.vacuumTick(vacuum);
    }
}
