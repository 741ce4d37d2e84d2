package com.belronix.shr00mspipes.grid;

import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * A group of connected pipe units of one channel. Subclasses pick the
 * transport semantics.
 */
public abstract class PipeNetwork {

    protected final ServerLevel level;
    protected final TransferChannel channel;
    private final List<PipeUnit> members = new ArrayList<>();
    /**
     * Read-only live view; it reflects later additions to members.
     */
    private final List<PipeUnit> view = Collections.unmodifiableList(members);
    private boolean valid = true;
    private boolean hasDetectors;

    protected PipeNetwork(ServerLevel level, TransferChannel channel) {
        this.level = level;
        this.channel = channel;
    }

    /** Called once per level tick while the network is valid. */
    public void tick() {
    }

    /** Called after the network has been fully assembled from its members. */
    public void onFormed() {
    }

    public void onDissolved() {
    }

    public void onTargetsChanged() {
    }

    /**
     * Package-private so only the grid assigns membership. hasDetectors is only ever set, never
     * cleared, until the network is rebuilt.
     */
    void addMember(PipeUnit unit) {
        members.add(unit);
        unit.setNetwork(this);
        if (!hasDetectors && DetectorAttachment.present(unit.getPipe())) {
            hasDetectors = true;
        }
    }

    /** True if any member pipe carries a detector. */
    public boolean hasDetectors() {
        return hasDetectors;
    }

    /**
     * Idempotent. The hook runs while the network is still valid and members still point at it.
     */
    void dissolve() {
        if (!valid) {
            return;
        }
        onDissolved();
        valid = false;
        for (PipeUnit member : members) {
            // Leaves alone a unit that has already been claimed by a newer network.
            if (member.getNetwork() == this) {
                member.setNetwork(null);
            }
        }
    }

    public List<PipeUnit> getMembers() {
        return view;
    }

    public int size() {
        return members.size();
    }

    public boolean isValid() {
        return valid;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public TransferChannel getChannel() {
        return channel;
    }
}
