package com.belronix.shr00mspipes.util;

import com.belronix.shr00mspipes.client.ClientTooltipHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Number formatting for tooltips, and the hold-Shift details block.
 */
public final class Tooltips {
	private Tooltips() {}

	/** A whole number with grouping, e.g. 16,000. */
	public static String number(long value) {
		return String.format(Locale.ROOT, "%,d", value);
	}

	/** Up to two decimals, trailing zeros dropped: 5.0 gives "5", 3.2000000000000006 gives "3.2". */
	public static String decimal(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Ticks as seconds, formatted like {@link #decimal}. */
	public static String seconds(int ticks) {
		return decimal(ticks / 20.0);
	}

	/** Appends the lines while Shift is held; otherwise a hint to hold Shift. */
	public static void details(List<Component> tooltip, List<Component> lines) {
		if (ClientTooltipHelper.shiftDown()) {
			tooltip.addAll(lines);
		} else {
			tooltip.add(Component.translatable("tooltip.shr00mspipes.hold_shift",
					Component.translatable("tooltip.shr00mspipes.shift").withStyle(ChatFormatting.YELLOW))
					.withStyle(ChatFormatting.GRAY));
		}
	}
}
