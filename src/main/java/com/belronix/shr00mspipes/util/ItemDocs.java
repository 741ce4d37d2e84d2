/*
 * Builds the translated lines shown in item tooltips and on JEI info pages for pipes, attachments,
 * upgrades, upgrade kits and the wrench. The numbers are read from ServerConfig each time a method
 * is called. The short tooltip lists are reused by the matching page methods, which add longer
 * text, per-tier tables from tierTable and level tables from upgradeTable. Keys are built from the
 * tooltip prefix T or the JEI prefix J plus ids taken from pipe or attachment types, so changing
 * an id changes which translation is looked up.
 */
package com.belronix.shr00mspipes.util;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * Lore-line helpers for item tooltips and the JEI info page. The numbers come
 * straight from {@link ServerConfig}.
 */
public final class ItemDocs {
	private ItemDocs() {}

	/**
	 * Key prefixes: T for tooltip text, J for JEI page text; JEI pages still use some T keys where
	 * the wording is shared, such as pipe.universal_joins and pipe.centre.
	 */
	private static final String T = "tooltip.shr00mspipes.";
	private static final String J = "jei.shr00mspipes.";

	// Shorthand for a translatable component.
	private static MutableComponent tr(String key, Object... args) {
		return Component.translatable(key, args);
	}

	/**
	 * Colours the translated tier name with the tier's RGB value, so every tier mention in
	 * tooltips, tables and Jade lines looks the same.
	 */
	public static MutableComponent tierName(PipeTier tier) {
		return tr("tier.shr00mspipes." + tier.id())
				.withStyle(s -> s.withColor(TextColor.fromRgb(tier.colour())));
	}

	/** Whether the attachment type has an upgrade slot. */
	public static boolean hasUpgradeSlot(AttachmentType<?> type) {
		// Identity checks against the five attachment types that have an upgrade slot;
		// attachmentDetails and attachmentPage both use this to decide whether to mention the slot
		// or show the upgrade table.
		return type == PipeAttachments.EXTRACTOR || type == PipeAttachments.RETRIEVER
				|| type == PipeAttachments.VACUUM || type == PipeAttachments.FILTER
				|| type == PipeAttachments.DETECTOR;
	}

	/**
	 * Transfer stats of a concrete pipe for each channel it carries.
	 */
	public static List<Component> pipeStats(PipeVariant variant) {
		PipeTier tier = variant.tier();
		PipeType type = variant.type();

		List<Component> out = new ArrayList<>();
		// Adds one or two lines for each channel the type carries, in the order type.channels()
		// returns them, so a multi-channel pipe lists each of its channels.
		for (TransferChannel channel : type.channels()) {
			switch (channel) {
				case ITEM -> {
					// The speed is multiplied by 20, the game's ticks per second, so a per-tick
					// value of 0.25 shows as 5.
					out.add(tr(T + "stat.item_speed", Tooltips.decimal(ServerConfig.itemSpeed(tier, type) * 20)));
					out.add(tr(T + "stat.items_per_pulse", Tooltips.number(ServerConfig.itemsPerPulse(tier, type))));
				}
				case FLUID -> {
					out.add(tr(T + "stat.fluid", Tooltips.number(ServerConfig.fluidRate(tier, type))));
				}
				case GAS -> {
					out.add(tr(T + "stat.gas", Tooltips.number(ServerConfig.gasRate(tier, type))));
				}
				case ENERGY -> {
					out.add(tr(T + "stat.energy", Tooltips.number(ServerConfig.energyRate(tier, type))));
				}
			}
		}
		return out;
	}

	/**
	 * Everything else about a concrete pipe: interval, buffers, the standing
	 * gameplay facts and the type's description.
	 */
	public static List<Component> pipeDetails(PipeVariant variant) {
		PipeTier tier = variant.tier();
		PipeType type = variant.type();

		List<Component> out = new ArrayList<>();
		// The description comes first. Buffer lines follow only for item, fluid and gas channels,
		// and an energy channel adds nothing here.
		out.add(typeDescription(type));

		if (type.carries(TransferChannel.ITEM)) {
			// The extract interval is a single config value, the same for every tier and type.
			out.add(tr(T + "stat.extract_interval", Tooltips.seconds(ServerConfig.itemExtractInterval())));
		}
		if (type.carries(TransferChannel.FLUID)) {
			out.add(tr(T + "stat.fluid_buffer", Tooltips.number(ServerConfig.fluidBuffer(tier, type))));
		}
		if (type.carries(TransferChannel.GAS)) {
			out.add(tr(T + "stat.gas_buffer", Tooltips.number(ServerConfig.gasBuffer(tier, type))));
		}

		if (variant.clear()) {
			out.add(tr(T + "clear"));
		}
		out.add(tr(T + "pipe.connects"));
		if (type == PipeType.UNIVERSAL) {
			out.add(tr(T + "pipe.universal_joins"));
		}
		out.add(tr(T + "pipe.centre"));
		out.add(tr(T + "pipe.dye"));

		// The upgrade hint names the kit for the next tier. It is skipped at the top tier, where
		// next is null, or when no kit item is registered for that tier.
		PipeTier next = tier.next();
		if (next != null && ModItems.pipeUpgrades().containsKey(next)) {
			out.add(tr(T + "pipe.upgrade", ModItems.pipeUpgrades().get(next).get().getDescription()));
		}
		return out;
	}

	private static Component typeDescription(PipeType type) {
		if (type == PipeType.UNIVERSAL) {
			// UNIVERSAL picks between two keys depending on whether its channel set includes GAS,
			// giving pipe.universal or pipe.universal_gas; every other type uses pipe.<id>.
			return tr(T + "pipe.universal" + (type.carries(TransferChannel.GAS) ? "_gas" : ""));
		}
		return tr(T + "pipe." + type.id());
	}

	/** Full description for the JEI info page: every tier, every rule. */
	public static List<Component> pipePage(PipeVariant variant) {
		PipeType type = variant.type();
		List<Component> out = new ArrayList<>();
		out.add(typeDescription(type));
		// The selected tier's stats are appended to one component, one per line, so JEI shows them
		// as a single block under the tier heading.
		MutableComponent stats = tr(J + "this_tier", tierName(variant.tier()));
		for (Component line : pipeStats(variant)) {
			stats.append("\n").append(line);
		}
		out.add(stats);

		for (TransferChannel channel : type.channels()) {
			switch (channel) {
				case ITEM -> {
					// Each tier table keeps the pipe type fixed and varies only the tier, putting
					// every tier's value on one line.
					out.add(tr(J + "tiers.item_speed", tierTable(t -> ServerConfig.itemSpeed(t, type) * 20)));
					out.add(tr(J + "tiers.items_per_pulse", tierTable(t -> ServerConfig.itemsPerPulse(t, type))));
					// The item rules line takes two config values: the extract interval and the
					// maximum number of reroutes.
					out.add(tr(J + "item_rules", Tooltips.seconds(ServerConfig.itemExtractInterval()), ServerConfig.itemMaxReroutes()));
				}
				case FLUID -> {
					out.add(tr(J + "tiers.fluid", tierTable(t -> ServerConfig.fluidRate(t, type))));
					out.add(tr(J + "tiers.fluid_buffer", tierTable(t -> ServerConfig.fluidBuffer(t, type))));
				}
				case GAS -> {
					out.add(tr(J + "tiers.gas", tierTable(t -> ServerConfig.gasRate(t, type))));
					out.add(tr(J + "tiers.gas_buffer", tierTable(t -> ServerConfig.gasBuffer(t, type))));
				}
				case ENERGY -> out.add(tr(J + "tiers.energy", tierTable(t -> ServerConfig.energyRate(t, type))));
			}
		}

		if (type == PipeType.UNIVERSAL) {
			out.add(tr(J + "universal_multiplier", Tooltips.decimal(ServerConfig.universalMultiplier())));
		}
		// A clear variant gets the clear text. A solid variant whose type also has a clear form
		// gets solid, and a type with no clear form gets solid_only.
		out.add(tr(variant.clear() ? J + "clear" : type.hasClearVariant() ? J + "solid" : J + "solid_only"));
		out.add(tr(J + "connections"));
		if (type == PipeType.UNIVERSAL) {
			out.add(tr(T + "pipe.universal_joins"));
		}
		out.add(tr(T + "pipe.centre"));
		out.add(tr(J + "wrench_hint"));
		out.add(tr(J + "upgrade_hint"));
		return out;
	}

	/** Comma-separated list of every tier's name and value. */
	private static MutableComponent tierTable(ToDoubleFunction<PipeTier> value) {
		MutableComponent out = Component.empty();
		for (PipeTier tier : PipeTier.values()) {
			// A separator comes before every tier whose ordinal is above zero. For example, two
			// tiers valued 1 and 2 give "A 1, B 2", where A and B are the coloured tier names.
			if (tier.ordinal() > 0) out.append(", ");
			// The value function is called once per tier and formatted through Tooltips.decimal
			// whatever the stat.
			out.append(tierName(tier)).append(" " + Tooltips.decimal(value.applyAsDouble(tier)));
		}
		return out;
	}

	/**
	 * Place rule plus a description of everything else the component does,
	 * for item tooltips.
	 */
	public static List<Component> attachmentDetails(AttachmentType<?> type) {
		List<Component> out = new ArrayList<>();
		// The id path keys the per-attachment lines. For example, a path of filter looks up
		// tooltip.shr00mspipes.filter.place and later tooltip.shr00mspipes.priority.filter.
		String id = type.id().getPath();
		out.add(tr(T + id + ".place"));
		// Each matched type adds its own behaviour lines. A type not matched in this chain still
		// gets the place and configure lines, plus the priority and upgrade-slot lines where they
		// apply.
		if (type == PipeAttachments.EXTRACTOR) {
			out.add(tr(T + "extractor.items", Tooltips.seconds(ServerConfig.itemExtractInterval())));
			out.add(tr(T + "extractor.flow"));
		} else if (type == PipeAttachments.RETRIEVER) {
			out.add(tr(T + "retriever.how"));
		} else if (type == PipeAttachments.FILTER) {
			out.add(tr(T + "filter.how"));
		} else if (type == PipeAttachments.DISTRIBUTOR) {
			out.add(tr(T + "distributor.how", ServerConfig.distributorMaxWeight()));
		} else if (type == PipeAttachments.GATE) {
			out.add(tr(T + "gate.how"));
		} else if (type == PipeAttachments.VACUUM) {
			// Passing levels 0 and 4 shows the range span from no upgrade up to the highest level
			// that upgradeTable lists.
			out.add(tr(T + "vacuum.items", ServerConfig.vacuumRange(0), ServerConfig.vacuumRange(4)));
			out.add(tr(T + "vacuum.fluids"));
			// The gas line appears only when ModCompat reports Mekanism as loaded.
			if (ModCompat.mekanismLoaded()) {
				out.add(tr(T + "vacuum.gas"));
			}
			out.add(tr(T + "vacuum.universal"));
			out.add(tr(T + "vacuum.distribution"));
		} else if (type == PipeAttachments.DETECTOR) {
			out.add(tr(T + "detector.how", ServerConfig.detectorHoldTicks()));
			out.add(tr(T + "detector.modes"));
		} else if (type == PipeAttachments.ONE_WAY_GUARD) {
			out.add(tr(T + "one_way_guard.how"));
			out.add(tr(T + "one_way_guard.wrench"));
		}
		if (type == PipeAttachments.FILTER || type == PipeAttachments.EXTRACTOR
				|| type == PipeAttachments.RETRIEVER) {
			out.add(tr(T + "priority." + id));
		}
		out.add(tr(T + "attachment.configure"));
		if (hasUpgradeSlot(type)) {
			out.add(tr(T + "attachment.upgrade_slot"));
		}
		return out;
	}

	/** Description + behaviour, for the JEI info page. */
	public static List<Component> attachmentPage(AttachmentType<?> type) {
		List<Component> out = new ArrayList<>();
		// The page opens with the bare id-path key, with no suffix, then repeats every tooltip
		// line before adding the JEI-only text.
		out.add(tr(T + type.id().getPath()));
		out.addAll(attachmentDetails(type));
		if (type == PipeAttachments.ONE_WAY_GUARD) {
			out.add(tr(J + "one_way_guard"));
		} else {
			out.add(tr(J + "redstone"));
		}
		if (type == PipeAttachments.EXTRACTOR || type == PipeAttachments.RETRIEVER) {
			out.add(tr(J + "distribution"));
		}
		if (type == PipeAttachments.VACUUM) {
			out.add(tr(J + "vacuum_distribution"));
		}
		out.add(tr(J + "status_lamp"));
		if (type == PipeAttachments.FILTER || type == PipeAttachments.EXTRACTOR
				|| type == PipeAttachments.RETRIEVER) {
			out.add(tr(J + "priority"));
		}
		if (type.isCentre()) {
			out.add(tr(J + "centre"));
		}
		if (type.placement() == AttachmentType.Placement.CONTAINER_FACE) {
			out.add(tr(J + "container_only"));
		}
		// Centre components, the vacuum and the one-way guard get the all_channels text; every
		// other attachment gets universal_channel.
		out.add(tr(type.isCentre() || type == PipeAttachments.VACUUM
				|| type == PipeAttachments.ONE_WAY_GUARD ? J + "all_channels" : J + "universal_channel"));
		if (hasUpgradeSlot(type)) {
			// Only the vacuum's table includes the range column.
			out.add(upgradeTable(type == PipeAttachments.VACUUM));
		}
		return out;
	}

	/** One row per upgrade level, from no upgrade up to level 4. */
	private static Component upgradeTable(boolean range) {
		MutableComponent out = tr(J + "upgrade_table");
		// Five rows, for levels 0 to 4. Level 0 is labelled no_upgrade and the others use the tier
		// at that index.
		for (int level = 0; level <= 4; level++) {
			out.append("\n");
			Component name = level == 0 ? tr(J + "no_upgrade") : tierName(PipeTier.byIndex(level));
			// Each row holds the speed and amount multipliers, plus the vacuum range when range is
			// true.
			out.append(range
					? tr(J + "upgrade_row_range", name, Tooltips.decimal(ServerConfig.upgradeSpeedMultiplier(level)),
					Tooltips.decimal(ServerConfig.upgradeAmountMultiplier(level)), ServerConfig.vacuumRange(level))
					: tr(J + "upgrade_row", name, Tooltips.decimal(ServerConfig.upgradeSpeedMultiplier(level)),
					Tooltips.decimal(ServerConfig.upgradeAmountMultiplier(level))));
			// The filter slot count is appended after every row in both forms of the table.
			out.append(tr(J + "upgrade_row_filter", ServerConfig.filterSlots(level)));
		}
		return out;
	}

	/** What an upgrade of the given level does. */
	public static List<Component> upgradeStats(int level) {
		// Four lines for the same level, which always include range and filter slots.
		return List.of(
				tr(T + "upgrade.speed", Tooltips.decimal(ServerConfig.upgradeSpeedMultiplier(level))),
				tr(T + "upgrade.amount", Tooltips.decimal(ServerConfig.upgradeAmountMultiplier(level))),
				tr(T + "upgrade.range", ServerConfig.vacuumRange(level)),
				tr(T + "upgrade.filter_slots", ServerConfig.filterSlots(level)));
	}

	public static List<Component> upgradeDetails() {
		return List.of(tr(T + "upgrade.where"), tr(T + "upgrade.effects"));
	}

	/** JEI page for one upgrade level, followed by the full table. */
	public static List<Component> upgradePage(int level) {
		List<Component> out = new ArrayList<>();
		// The heading names the tier at the upgrade's level index, and the stat lines are joined
		// into that one component.
		MutableComponent stats = tr(J + "this_upgrade", tierName(PipeTier.byIndex(level)));
		for (Component line : upgradeStats(level)) {
			stats.append("\n").append(line);
		}
		out.add(stats);
		out.addAll(upgradeDetails());
		// The full table with the range column follows, so every level can be compared.
		out.add(upgradeTable(true));
		out.add(tr(J + "upgrade_crafting"));
		return out;
	}

	/** Lines describing a pipe upgrade kit; the JEI page builds on these. */
	public static List<Component> kitLines(PipeTier tier) {
		// For the lowest tier, previous is null and the tier itself is used, so both names in the
		// line are the same.
		PipeTier previous = tier.previous();
		return List.of(
				tr(T + "pipe_upgrade", tierName(previous == null ? tier : previous), tierName(tier)),
				tr(T + "pipe_upgrade.sneak"));
	}

	public static List<Component> kitPage(PipeTier tier) {
		// The lines are copied into an ArrayList because the List.of result cannot be added to.
		List<Component> out = new ArrayList<>(kitLines(tier));
		out.add(tr(J + "kit_keeps"));
		return out;
	}

	/** Wrench usage lines; the JEI page builds on these. */
	public static List<Component> wrenchLines() {
		// Lines show in list order, so wrench.4 appears before wrench.3.
		return List.of(
				tr(T + "wrench.1"),
				tr(T + "wrench.2"),
				tr(T + "wrench.4"),
				tr(T + "wrench.3"));
	}

	public static List<Component> wrenchPage() {
		List<Component> out = new ArrayList<>(wrenchLines());
		out.add(tr(J + "wrench_other"));
		out.add(tr(J + "wrench_vacuum"));
		return out;
	}
}
