// Stand-in for Mekanism 10.7 API's mekanism.api.chemical.IChemicalHandler: only the members this mod calls.
package mekanism.api.chemical;

import mekanism.api.Action;

public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    void setChemicalInTank(int tank, ChemicalStack stack);

    long getChemicalTankCapacity(int tank);

    boolean isValid(int tank, ChemicalStack stack);

    /** Returns what was not inserted. */
    ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action);

    ChemicalStack extractChemical(int tank, long amount, Action action);

    /** Offers the stack to each tank in turn; returns what none took. */
    default ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        ChemicalStack remainder = stack;
        for (int tank = 0; tank < getChemicalTanks() && !remainder.isEmpty(); tank++) {
            remainder = insertChemical(tank, remainder, action);
        }
        return remainder;
    }

    /** Takes up to amount of the first chemical found, from every tank holding it. */
    default ChemicalStack extractChemical(long amount, Action action) {
        return extractMatching(ChemicalStack.EMPTY, amount, action);
    }

    /** Takes up to the stack's amount of its chemical, from every tank holding it. */
    default ChemicalStack extractChemical(ChemicalStack stack, Action action) {
        if (stack.isEmpty()) return ChemicalStack.EMPTY;
        return extractMatching(stack, stack.getAmount(), action);
    }

    private ChemicalStack extractMatching(ChemicalStack kind, long amount, Action action) {
        ChemicalStack taken = ChemicalStack.EMPTY;
        for (int tank = 0; tank < getChemicalTanks() && amount > taken.getAmount(); tank++) {
            ChemicalStack inTank = getChemicalInTank(tank);
            if (inTank.isEmpty()) continue;
            ChemicalStack wanted = taken.isEmpty() ? kind : taken;
            if (!wanted.isEmpty() && !ChemicalStack.isSameChemical(inTank, wanted)) continue;
            ChemicalStack got = extractChemical(tank, amount - taken.getAmount(), action);
            if (got.isEmpty() || !ChemicalStack.isSameChemical(got, inTank)) continue;
            taken = taken.isEmpty() ? got.copy() : taken.copyWithAmount(taken.getAmount() + got.getAmount());
        }
        return taken;
    }
}
