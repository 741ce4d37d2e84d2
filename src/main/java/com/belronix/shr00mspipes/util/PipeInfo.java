/*
 * Turns a placed pipe's state into translated text for in-world readouts: type and tier for Jade's
 * summary line, dye colour, the networks the pipe joins, and its attachments. Network data passes
 * through a CompoundTag. networkSummary asks each of the pipe's units to write its own summary
 * under its channel id, and networkSize and describeNetwork read that tag back without needing the
 * pipe. The readers expect keys such as pipes, transit, contents, stored, capacity, flow and rate
 * inside each channel entry.
 */
package com.belronix.shr00mspipes.util;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.DyeColor;

import org.jetbrains.annotations.Nullable;

/**
 * Readable info about placed pipes, their networks and their attachments.
 */
public final class PipeInfo {
	private PipeInfo() {}

	private static final String K = "info.shr00mspipes.";

	// --- Static identity -----------------------------------------------------

	/** Type and tier in one line, for Jade. */
	public static Component typeAndTier(PipeBlockEntity pipe) {
		PipeVariant variant = pipe.getVariant();
		return Component.translatable(K + "jade.summary",
				Component.translatable(K + "type." + variant.type().id()),
				ItemDocs.tierName(variant.tier()));
	}

	/** Tier, type and variant of the pipe, plus its dye colour if it has one. */
	public static List<Component> describePipe(PipeBlockEntity pipe) {
		PipeVariant variant = pipe.getVariant();
		List<Component> out = new ArrayList<>();
		out.add(Component.translatable("tooltip.shr00mspipes.tier", ItemDocs.tierName(variant.tier())));
		// The type key comes from the type id; the variant part only tells clear from solid.
		out.add(Component.translatable(K + "type", Component.translatable(K + "type." + variant.type().id()),
				Component.translatable(K + (variant.clear() ? "variant.clear" : "variant.solid"))));
		// A negative colour means the pipe is undyed, so no colour line is added; otherwise the
		// value is a DyeColor id.
		if (pipe.getColour() >= 0) {
			DyeColor colour = DyeColor.byId(pipe.getColour());
			out.add(Component.translatable(K + "colour",
					Component.translatable("color.minecraft." + colour.getName())
							.withStyle(s -> s.withColor(colour.getTextColor()))));
		}
		return out;
	}

	// --- Network summaries ---------------------------------------------------

	/**
	 * Per-channel state for every network the pipe joins, keyed by channel id.
	 */
	public static CompoundTag networkSummary(PipeBlockEntity pipe, HolderLookup.Provider registries) {
		CompoundTag out = new CompoundTag();
		// If two units report the same channel id, the later put replaces the earlier entry.
		for (PipeUnit unit : pipe.getUnits()) {
			CompoundTag entry = new CompoundTag();
			unit.writeSummary(entry, registries);
			out.put(unit.getChannel().id(), entry);
		}
		return out;
	}

	/** Size of the largest network the pipe is part of, or null if there is none. */
	@Nullable
	public static Component networkSize(CompoundTag summary) {
		int best = 0;
		for (TransferChannel channel : TransferChannel.values()) {
			if (summary.contains(channel.id())) {
				// A missing pipes key reads as 0. A summary with no channels or no counts leaves
				// best at 0, and the method returns null.
				best = Math.max(best, summary.getCompound(channel.id()).getInt("pipes"));
			}
		}
		return best > 0 ? Component.translatable(K + "network_size", Tooltips.number(best)) : null;
	}

	/** Connected-network readout, built from a summary. */
	public static List<Component> describeNetwork(CompoundTag summary, HolderLookup.Provider registries) {
		List<Component> out = new ArrayList<>();
		int largest = 0;
		// The loop walks the enum rather than the tag, so lines always come in channel declaration
		// order, whatever order the summary was written in.
		for (TransferChannel channel : TransferChannel.values()) {
			if (!summary.contains(channel.id())) continue;
			CompoundTag tag = summary.getCompound(channel.id());
			largest = Math.max(largest, tag.getInt("pipes"));
			switch (channel) {
				case ITEM -> {
					out.add(Component.translatable(K + "items",
							Tooltips.number(tag.getInt("transit")),
							Tooltips.number(tag.getInt("here"))));
					// The waiting line appears only when at least one item is waiting.
					if (tag.getInt("waiting") > 0) {
						out.add(Component.translatable(K + "items.waiting",
								Tooltips.number(tag.getInt("waiting"))));
					}
				}
				case FLUID, GAS -> {
					String base = K + channel.id();
					ListTag contents = tag.getList("contents", Tag.TAG_COMPOUND);
					// An empty contents list shows the capacity alone. Otherwise the stored amount
					// out of capacity is shown, then one aqua line per held kind with its amount.
					// The flow line follows in both cases.
					if (contents.isEmpty()) {
						out.add(Component.translatable(base + ".empty", Tooltips.number(tag.getLong("capacity"))));
					} else {
						out.add(Component.translatable(base + ".stored",
								Tooltips.number(tag.getLong("stored")),
								Tooltips.number(tag.getLong("capacity"))));
						for (int i = 0; i < contents.size(); i++) {
							CompoundTag held = contents.getCompound(i);
							// Each kind's name is stored as serialized component JSON and parsed
							// back here with the registries.
							Component name = parse(held.getString("name"), registries);
							out.add(Component.translatable(K + "kind", name,
									Tooltips.number(held.getLong("amount")))
									.withStyle(ChatFormatting.AQUA));
						}
					}
					out.add(Component.translatable(base + ".flow",
							Tooltips.number(tag.getLong("flow")),
							Tooltips.number(tag.getLong("rate"))));
				}
				case ENERGY -> out.add(Component.translatable(K + "energy.flow",
						Tooltips.number(tag.getLong("flow")),
						Tooltips.number(tag.getLong("rate"))));
			}
		}
		// One closing, dimmed line gives the largest pipe count across all channels, the same
		// value networkSize reports.
		if (largest > 0) {
			out.add(Component.translatable(K + "network_size", Tooltips.number(largest))
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		return out;
	}

	private static Component parse(String json, HolderLookup.Provider registries) {
		try {
			Component parsed = Component.Serializer.fromJson(json, registries);
			// A null result and any runtime exception from malformed JSON both fall back to a
			// literal question mark, so one bad entry cannot stop the rest of the readout.
			return parsed == null ? Component.literal("?") : parsed;
		} catch (RuntimeException ignored) {
			return Component.literal("?");
		}
	}

	// --- Attachments ---------------------------------------------------------

	/** Translated name of a side, or of the centre when the side is null. */
	public static Component sideName(@Nullable Direction side) {
		// Null maps to the centre key. Otherwise the direction's serialized name, such as north,
		// picks the key.
		return Component.translatable("gui.shr00mspipes.direction." + (side == null ? "centre" : side.getSerializedName()));
	}

	/**
	 * A heading line for the attachment, followed by its own state, indented.
	 */
	public static List<Component> describeAttachment(PipeAttachment attachment) {
		List<Component> out = new ArrayList<>();
		Component name = attachment.getType().item().getDescription();
		// Centre components get a heading with no side; side attachments name their side. Both
		// headings are gold.
		out.add((attachment.isCentre()
				? Component.translatable(K + "centre_component", name)
				: Component.translatable(K + "attachment", name, sideName(attachment.getSide())))
				.withStyle(ChatFormatting.GOLD));

		List<Component> detail = new ArrayList<>();
		// The attachment fills in its own lines, which are then indented by two spaces under the
		// heading.
		attachment.appendInfo(detail);
		for (Component line : detail) {
			out.add(Component.literal("  ").append(line));
		}
		return out;
	}

	/** The pipe's attachments on every side but the given one, in one line, or null if there are none. */
	@Nullable
	public static Component otherAttachments(PipeBlockEntity pipe, @Nullable Direction except) {
		// The line is started by the first attachment found, so the heading appears only when at
		// least one exists. A null except skips no side.
		MutableComponent line = null;
		// Only the six Direction values are queried here, and getAttachment is never called with
		// null.
		for (Direction side : Direction.values()) {
			if (side == except) continue;
			PipeAttachment attachment = pipe.getAttachment(side);
			if (attachment == null) continue;
			Component entry = Component.translatable(K + "attachment_short",
					attachment.getType().item().getDescription(),
					Component.translatable("gui.shr00mspipes.direction." + side.getSerializedName()));
			if (line == null) {
				line = Component.translatable(K + "attachments").append(entry);
			} else {
				line.append(", ").append(entry);
			}
		}
		return line == null ? null : line.withStyle(ChatFormatting.GRAY);
	}
}
