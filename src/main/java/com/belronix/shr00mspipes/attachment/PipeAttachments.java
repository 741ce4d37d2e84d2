/*
 * Builds a fixed registry of attachment types when the class initializes, storing each type by id
 * and by its place in registration order. Each constant calls register, which assigns the next
 * free index, so extractor gets 0, retriever 1 and one_way_guard 7. Lookups by id or by index
 * return null for unknown keys.
 */
package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.filter.FilterAttachment;
import com.belronix.shr00mspipes.attachment.gate.GateAttachment;
import com.belronix.shr00mspipes.attachment.guard.OneWayGuardAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Attachment type registry, looked up by id or by registration index.
 */
public final class PipeAttachments {

    /**
     * Both collections must be declared above the constants, because static fields initialize in
     * source order and register would otherwise find them null.
     */
    private static final Map<ResourceLocation, AttachmentType<?>> BY_ID = new LinkedHashMap<>();
    private static final List<AttachmentType<?>> BY_INDEX = new ArrayList<>();

    // Container-facing transfer attachments.
    public static final AttachmentType<ExtractorAttachment> EXTRACTOR = register(
            "extractor", ExtractorAttachment::new, AttachmentType.Placement.CONTAINER_FACE);
    public static final AttachmentType<RetrieverAttachment> RETRIEVER = register(
            "retriever", RetrieverAttachment::new, AttachmentType.Placement.CONTAINER_FACE);

    // Side-modifying attachments.
    public static final AttachmentType<FilterAttachment> FILTER = register(
            "filter", FilterAttachment::new, AttachmentType.Placement.ANY_FACE);

    // Centre attachments (centre core only).
    public static final AttachmentType<DistributorAttachment> DISTRIBUTOR = register(
            "distributor", DistributorAttachment::new, AttachmentType.Placement.CENTRE);

    /**
     * Inserting or reordering a constant shifts the index of that type and of every type declared
     * after it.
     */
    public static final AttachmentType<GateAttachment> GATE = register(
            "gate", GateAttachment::new, AttachmentType.Placement.ANY_FACE);
    public static final AttachmentType<VacuumAttachment> VACUUM = register(
            "vacuum", VacuumAttachment::new, AttachmentType.Placement.BLOCK_FACE);
    public static final AttachmentType<DetectorAttachment> DETECTOR =
            register("detector", DetectorAttachment::new, AttachmentType.Placement.CENTRE);
    public static final AttachmentType<OneWayGuardAttachment> ONE_WAY_GUARD = register(
            "one_way_guard", OneWayGuardAttachment::new, AttachmentType.Placement.ANY_FACE);

    private PipeAttachments() {
    }

    private static <A extends PipeAttachment> AttachmentType<A> register(String path,
            AttachmentType.Factory<A> factory, AttachmentType.Placement placement) {
        ResourceLocation id = Shr00msPipes.id(path);
        // The index is the list size before the add, so it always equals the type's position in
        // BY_INDEX.
        AttachmentType<A> type = new AttachmentType<>(id, BY_INDEX.size(), factory, placement);
        // Registering the same path twice would replace the first entry here while BY_INDEX keeps
        // both types.
        BY_ID.put(id, type);
        BY_INDEX.add(type);
        return type;
    }

    @Nullable
    public static AttachmentType<?> get(ResourceLocation id) {
        return BY_ID.get(id);
    }

    @Nullable
    public static AttachmentType<?> byIndex(int index) {
        // Out-of-range input such as -1 or 8 yields null instead of throwing.
        return index >= 0 && index < BY_INDEX.size() ? BY_INDEX.get(index) : null;
    }

    public static List<AttachmentType<?>> all() {
        // This is a read-only view over the live list, not a snapshot copy.
        return Collections.unmodifiableList(BY_INDEX);
    }
}
