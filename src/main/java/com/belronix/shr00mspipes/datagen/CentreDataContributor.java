/*
 * Gives the data generator English strings for the pipe centre slot. These are chat messages for a
 * refused install, the Centre direction label, tooltips and JEI descriptions. T and J hold key
 * prefixes that are joined to each key's suffix, so changing either renames every key built from
 * it. Only lang is overridden, and it keeps no state.
 */
package com.belronix.shr00mspipes.datagen;

/**
 * Translation strings for the pipe centre slot.
 */
@DataContributor
public class CentreDataContributor implements ModDataContributor {

	/**
	 * For example, T + "pipe.centre" gives the key tooltip.shr00mspipes.pipe.centre.
	 */
	private static final String T = "tooltip.shr00mspipes.";
	private static final String J = "jei.shr00mspipes.";

	@Override
	public void lang(LangSink lang) {
		// Each of these messages has a single %s, so callers must pass exactly one argument.
		lang.add("message.shr00mspipes.centre_occupied",
				"This pipe's centre already holds a %s (one Detector or Distributor per pipe)");
		lang.add("message.shr00mspipes.needs_container",
				"%s only fits between a pipe and a container");
		lang.add("gui.shr00mspipes.direction.centre", "Centre");

		lang.add("info.shr00mspipes.centre_component", "%s (pipe centre)");
		lang.add(T + "pipe.centre",
				"Centre slot: one Detector or Distributor, installed by right-clicking the pipe");
		// Universal pipes: every resource at once, each into its own channel.
		lang.add(T + "vacuum.universal",
				"Universal pipes: collects items, fluid sources and chemicals at once, each into its own channel");
		// The long descriptions are joined from literals at compile time. Each continuation starts
		// with a space so that words stay apart in the final string.
		lang.add(J + "all_channels",
				"On universal pipes it works on every channel at once (items, fluids, gas and energy); there is no"
						+ " channel to choose. The filter checks each resource by its kind: items by item,"
						+ " fluids and chemicals by what a bucket or tank entry holds.");

		lang.add(J + "centre",
				"It sits in the pipe's centre slot, which holds one Detector or Distributor. Click it with"
						+ " an empty hand or a wrench to configure it, sneak-click it with the wrench to take it"
						+ " out. Detectors and Distributors placed on a pipe side in older worlds move into the"
						+ " centre when the pipe loads (a second one drops as an item).");
		lang.add(J + "container_only",
				"It only fits between a pipe and a container: the side must face a block that accepts what"
						+ " the pipe carries, not another pipe or open air.");
	}
}
