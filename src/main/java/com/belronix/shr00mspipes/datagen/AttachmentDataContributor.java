/*
 * Feeds the mod's data generator English strings for the attachment screens and writes the vacuum
 * wind particle definition as a JSON asset. The strings cover direction labels, distributor split
 * modes and weights, vacuum range and gate state. The generator calls lang with a LangSink and
 * json with a JsonSink. The class holds no state, so the two calls are independent and may run in
 * either order.
 */
package com.belronix.shr00mspipes.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belronix.shr00mspipes.Shr00msPipes;

/**
 * Translation strings for the pipe attachments, and the vacuum wind particle definition.
 */
@DataContributor
public class AttachmentDataContributor implements ModDataContributor {

	@Override
	public void lang(LangSink lang) {
		lang.add("gui.shr00mspipes.direction.down", "Down");
		lang.add("gui.shr00mspipes.direction.up", "Up");
		lang.add("gui.shr00mspipes.direction.north", "North");
		lang.add("gui.shr00mspipes.direction.south", "South");
		lang.add("gui.shr00mspipes.direction.west", "West");
		lang.add("gui.shr00mspipes.direction.east", "East");
		// The %s is filled by one format argument when the text is shown.
		lang.add("gui.shr00mspipes.distributor.mode", "Split: %s");
		lang.add("gui.shr00mspipes.distributor.mode.weighted", "Weighted");
		lang.add("gui.shr00mspipes.distributor.mode.weighted.desc", "ratio by weight, e.g. 1:3 sends every 4th unit one way");
		lang.add("gui.shr00mspipes.distributor.mode.round_robin", "Round robin");
		lang.add("gui.shr00mspipes.distributor.mode.round_robin.desc", "one unit to each open direction in turn");
		lang.add("gui.shr00mspipes.distributor.mode.random", "Random");
		lang.add("gui.shr00mspipes.distributor.mode.random.desc", "each unit goes to a random open direction");
		lang.add("gui.shr00mspipes.distributor.not_connected", "Nothing connected on this side");
		// This string takes two format arguments, filled in order. Its text tells players that a
		// weight of 0 closes that direction.
		lang.add("gui.shr00mspipes.distributor.weight", "Weight: %s / %s (0 = closed)");
		lang.add("gui.shr00mspipes.distributor.hint", "Drag or scroll to change, right-click to close");
		lang.add("gui.shr00mspipes.distributor.none", "No open direction");
		lang.add("gui.shr00mspipes.vacuum.range", "Range: %s blocks");
		lang.add("gui.shr00mspipes.gate.open", "Open");
		lang.add("gui.shr00mspipes.gate.closed", "Closed");
		lang.add("gui.shr00mspipes.gate.hint", "Open while the redstone mode is active");
	}

	@Override
	public void json(JsonSink sink) {
		JsonArray textures = new JsonArray();
		// With the bound of 4, the array holds wind_0, wind_1, wind_2 and wind_3, in that order,
		// as full ids in the mod's namespace.
		for (int i = 0; i < 4; i++) {
			textures.add(Shr00msPipes.id("wind_" + i).toString());
		}
		JsonObject json = new JsonObject();
		json.add("textures", textures);
		// Minecraft finds a particle's definition by a file name that matches the particle id, so
		// vacuum_wind must match the registered particle name.
		sink.asset("particles/vacuum_wind.json", json);
	}
}
