package com.belronix.shr00mspipes.channel.item;

import com.belronix.shr00mspipes.attachment.DistributionHelper;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** All item pipes connected into one logical item system. */
public class ItemNetwork extends PipeNetwork
{
	/**
	 * Routes are cached per origin and keyed by identity; the whole cache is dropped when the
	 * network forms or its targets change.
	 */
	private final Map<ItemPipeUnit, List<ItemRoute>> routes = new IdentityHashMap<>();
	/**
	 * Identity set, so a pipe marked several times in one tick syncs once.
	 */
	private final Set<ItemPipeUnit> syncDirty = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Null means not yet computed. This and the retriever list are rebuilt lazily and reset with
	 * the routes.
	 */
	@Nullable
	private Boolean hasDistributors;
	@Nullable
	private List<RetrieverAttachment> retrievers;

	public ItemNetwork(ServerLevel level)
	{
		super(level, TransferChannel.ITEM);
	}

	@Override
	public void onFormed()
	{
		// A newly formed network may have different members, so every cached value is dropped.
		routes.clear();
		hasDistributors = null;
		retrievers = null;
	}

	/**
	 * Conservative: drops every cached route set, so routes are recomputed lazily on next use.
	 */
	@Override
	public void onTargetsChanged()
	{
		routes.clear();
		hasDistributors = null;
		retrievers = null;
	}

	/**
	 * Does any other, higher-priority retriever on this network want this stack, and could it actually be delivered there from this spot?
	 */
	public boolean higherRetrieverWants(RetrieverAttachment self, ItemStack stack, ItemPipeUnit sourceUnit, Direction sourceFace)
	{
		// Built lazily from the attachments on all six sides of every valid member.
		if (retrievers == null)
		{
			retrievers = new ArrayList<>();
			for (PipeUnit unit : getMembers())
			{
				if (!unit.isValid())
				{
					continue;
				}
				for (Direction side : Direction.values())
				{
					if (unit.getPipe().getAttachment(side) instanceof RetrieverAttachment r)
					{
						retrievers.add(r);
					}
				}
			}
		}
		for (RetrieverAttachment other : retrievers)
		{
			// Skips the asking retriever, any of equal or lower priority, inactive or non-item
			// ones, the one on the very face the stack comes from, and any whose filter rejects
			// the stack.
			if (other != self && other.getPriority() > self.getPriority() && other.isActive()
				&& other.worksOn(TransferChannel.ITEM)
				&& !(other.getPipe() == sourceUnit.getPipe() && other.getSide() == sourceFace)
				&& other.getFilter().matches(stack))
			{
				ItemRoute back = routeBack(sourceUnit, other.getPipe().getBlockPos(), other.getSide());
				// returning=false, so the route must also end at a destination that accepts
				// delivery, and the target must take at least one item.
				if (back != null && canDeliver(sourceUnit, back, stack, false) && simulateInsert(back, stack) > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasDistributors()
	{
		if (this.hasDistributors == null)
		{
			boolean found = false;
			for (PipeUnit unit : getMembers())
			{
				if (unit.isValid() && DistributorAttachment.present(unit.getPipe()))
				{
					found = true;
					break;
				}
			}
			this.hasDistributors = found;
		}
		return this.hasDistributors;
	}

	@Override
	public void tick()
	{
		List<PipeUnit> members = getMembers();
		// Pending reinsertions run first, before anything moves.
		for (PipeUnit unit : members)
		{
			((ItemPipeUnit) unit).reinsertPending(this);
		}
		// Items are moved only after every reinsertion, and travellers queued as incoming join
		// their pipes in the flush below, after all movement.
		for (PipeUnit unit : members)
		{
			((ItemPipeUnit) unit).tickItems(this);
		}
		for (PipeUnit unit : members)
		{
			((ItemPipeUnit) unit).flushIncoming();
		}
		// Sync runs after all movement, once per marked pipe, so a pipe touched several times
		// sends one update.
		if (!this.syncDirty.isEmpty())
		{
			for (ItemPipeUnit unit : this.syncDirty)
			{
				if (unit.isValid())
				{
					unit.syncTravellers();
				}
			}
			this.syncDirty.clear();
		}
	}

	/**
	 * Mark a pipe whose visible contents changed so its travellers sync out this tick.
	 */
	void markSync(ItemPipeUnit unit)
	{
		// Only clear pipes show their contents, so only they need syncing
		if (unit.getPipe().getVariant().clear())
		{
			this.syncDirty.add(unit);
		}
	}

	public List<ItemRoute> routesFrom(ItemPipeUnit origin)
	{
		// Computed once per origin and reused until the cache is cleared.
		return this.routes.computeIfAbsent(origin, this::computeRoutes);
	}

	private List<ItemRoute> computeRoutes(ItemPipeUnit origin)
	{
		List<ItemRoute> result = new ArrayList<>();
		Map<ItemPipeUnit, Direction> via = new IdentityHashMap<>();
		Map<ItemPipeUnit, Integer> distance = new IdentityHashMap<>();
		ArrayDeque<ItemPipeUnit> queue = new ArrayDeque<>();
		// Breadth-first search, so dist is each pipe's shortest hop count from origin and via
		// holds the side used to enter it.
		distance.put(origin, 0);
		queue.add(origin);

		while (!queue.isEmpty())
		{
			ItemPipeUnit unit = queue.poll();
			int dist = distance.get(unit);
			List<Direction> path = null; // built once, lazily, only if this pipe has a target

			for (Direction side : Direction.values())
			{
				if (unit.hasTarget(side))
				{
					if (path == null)
					{
						path = buildPath(unit, origin, via);
					}
					// Every face of one pipe shares the same path list.
					result.add(new ItemRoute(unit, side, path, dist, unit.isDestination(side)));
				}
			}

			for (Direction side : Direction.values())
			{
				PipeUnit next = unit.getNeighbour(side);
				// Only item pipes in this network are crossed, and a pipe that already has a
				// distance is never revisited, so the first (shortest) path is kept.
				if (next instanceof ItemPipeUnit itemNext && next.getNetwork() == this && !distance.containsKey(itemNext))
				{
					distance.put(itemNext, dist + 1);
					via.put(itemNext, side);
					queue.add(itemNext);
				}
			}
		}

		// Routes leave the search nearest first; the stable sort keeps nearer routes ahead within
		// one priority.
		return byPriority(result);
	}

	/**
	 * The destination priority of the attachment behind a route.
	 */
	public static int priority(ItemRoute route)
	{
		return PipeAttachment.destinationPriority(route.target().getPipe(), route.face(), TransferChannel.ITEM);
	}

	/**
	 * Highest priority first. If every route has one priority we give back the very same list.
	 */
	public static List<ItemRoute> byPriority(List<ItemRoute> routes)
	{
		if (routes.size() < 2)
		{
			return routes;
		}
		int first = priority(routes.getFirst());
		boolean mixed = false;
		for (ItemRoute route : routes)
		{
			if (priority(route) != first)
			{
				mixed = true;
				break;
			}
		}
		if (!mixed)
		{
			return routes;
		}
		List<ItemRoute> sorted = new ArrayList<>(routes);
		// Descending by priority. List.sort is stable, so equal priorities keep their incoming
		// order.
		sorted.sort((a, b) -> Integer.compare(priority(b), priority(a)));
		return sorted;
	}

	/**
	 * Index into valid of the chosen route, or -1. Priority levels are tried from highest down; the shared chooser runs within one level at a time.
	 */
	private int chooseByPriority(ItemPipeUnit from, List<ItemRoute> valid, boolean commit)
	{
		if (valid.isEmpty())
		{
			return -1;
		}
		// Reverse order, so levels are tried from highest priority down.
		TreeSet<Integer> levels = new TreeSet<>(Comparator.reverseOrder());
		for (ItemRoute route : valid)
		{
			levels.add(priority(route));
		}
		// Nothing mixed: we don't need to subset it
		if (levels.size() == 1)
		{
			return DistributionHelper.choose(from, valid, ItemRoute::path, ItemRoute::face, commit);
		}
		for (int level : levels)
		{
			List<ItemRoute> group = new ArrayList<>();
			for (ItemRoute route : valid)
			{
				if (priority(route) == level)
				{
					group.add(route);
				}
			}
			// A level where the chooser picks nothing falls through to the next lower level.
			int index = DistributionHelper.choose(from, group, ItemRoute::path, ItemRoute::face, commit);
			if (index < 0)
			{
				continue;
			}
			ItemRoute chosen = group.get(index);
			// The caller indexes valid, so the choice from the group is found in valid by
			// identity.
			for (int i = 0; i < valid.size(); i++)
			{
				if (valid.get(i) == chosen)
				{
					return i;
				}
			}
		}
		return -1;
	}

	private static List<Direction> buildPath(ItemPipeUnit target, ItemPipeUnit origin, Map<ItemPipeUnit, Direction> via)
	{
		List<Direction> path = new ArrayList<>();
		ItemPipeUnit current = target;
		// Walks back from target to origin: each step is the side used to enter current, so the
		// previous pipe lies on its opposite side. With origin east to A and A up to B, via gives
		// [UP, EAST] from B, reversed to [EAST, UP].
		while (current != origin)
		{
			Direction step = via.get(current);
			path.add(step);
			PipeUnit previous = current.getNeighbour(step.getOpposite());
			if (!(previous instanceof ItemPipeUnit))
			{
				break;
			}
			current = (ItemPipeUnit) previous;
		}
		Collections.reverse(path);
		// Immutable, since one list is shared by every route to that pipe.
		return List.copyOf(path);
	}

	/**
	 * Can this stack take this route at all? Unless returning, the route must end at a destination whose attachment accepts the delivery; then every attachment the traveller crosses along the path must allow the flow.
	 */
	public boolean canDeliver(ItemPipeUnit origin, ItemRoute route, ItemStack stack, boolean returning)
	{
		// A returning traveller skips the destination checks and only needs the path to allow
		// flow.
		if (!returning)
		{
			if (!route.destination())
			{
				return false;
			}
			PipeAttachment attachment = route.target().getPipe().getAttachment(route.face());
			if (attachment != null && !attachment.acceptsDelivery(TransferChannel.ITEM, stack))
			{
				return false;
			}
		}

		PipeUnit current = origin;
		for (Direction step : route.path())
		{
			// Each step checks the attachment leaving the current pipe and the one on the facing
			// side of the next pipe.
			PipeAttachment out = current.getPipe().getAttachment(step);
			if (out != null && !out.allowsFlow(TransferChannel.ITEM, stack, true))
			{
				return false;
			}
			current = current.getNeighbour(step);
			if (current == null)
			{
				return false;
			}
			PipeAttachment in = current.getPipe().getAttachment(step.getOpposite());
			if (in != null && !in.allowsFlow(TransferChannel.ITEM, stack, false))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * How many of this stack the route's target would actually accept, right now.
	 */
	public static int simulateInsert(ItemRoute route, ItemStack stack)
	{
		IItemHandler handler = route.target().getTarget(route.face());
		if (handler == null)
		{
			return 0;
		}
		// Simulated on a copy so the caller's stack is untouched: 64 items with 40 left over gives
		// 24.
		ItemStack remainder = insert(handler, stack.copy(), true);
		return stack.getCount() - remainder.getCount();
	}

	/**
	 * Inserts into the handler slot by slot and returns what is left over.
	 */
	public static ItemStack insert(IItemHandler handler, ItemStack stack, boolean simulate)
	{
		ItemStack remainder = stack;
		// Each slot is offered what the earlier slots refused, and the loop stops once nothing is
		// left.
		for (int slot = 0; slot < handler.getSlots() && !remainder.isEmpty(); slot++)
		{
			remainder = handler.insertItem(slot, remainder, simulate);
		}
		return remainder;
	}

	/**
	 * A route, from origin, that genuinely accepts this stack: a destination, a conforming path, and the target takes at least part of it.
	 *
	 * @return the chosen route, or null when nothing will take it.
	 */
	@Nullable
	public ItemRoute findDestination(ItemPipeUnit from, ItemStack stack, List<ItemRoute> ordered, Predicate<ItemRoute> exclude)
	{
		return findDestination(from, stack, ordered, exclude, true);
	}

	/**
	 * @param commit whether the choice advances the round-robin cursors.
	 */
	@Nullable
	public ItemRoute findDestination(ItemPipeUnit from, ItemStack stack, List<ItemRoute> ordered, Predicate<ItemRoute> exclude, boolean commit)
	{
		// FAST PATH: no distributors. The first route whose target accepts any of the stack wins.
		if (!hasDistributors())
		{
			for (ItemRoute route : ordered)
			{
				if (exclude.test(route) || !canDeliver(from, route, stack, false))
				{
					continue;
				}
				if (simulateInsert(route, stack) > 0)
				{
					return route;
				}
			}
			return null;
		}
		// Round robin only runs among the highest priority that yields a choice, spilling down only when that priority has none.
		List<ItemRoute> valid = validRoutes(from, stack, ordered, exclude, null);
		int index = chooseByPriority(from, valid, commit);
		return index < 0 ? null : valid.get(index);
	}

	private List<ItemRoute> validRoutes(ItemPipeUnit from, ItemStack stack, List<ItemRoute> ordered, Predicate<ItemRoute> exclude, @Nullable Map<ItemRoute, Integer> capacities)
	{
		List<ItemRoute> valid = new ArrayList<>();
		for (ItemRoute route : ordered)
		{
			if (exclude.test(route) || !canDeliver(from, route, stack, false))
			{
				continue;
			}
			int capacity = simulateInsert(route, stack);
			if (capacity <= 0)
			{
				continue;
			}
			valid.add(route);
			if (capacities != null)
			{
				capacities.put(route, capacity);
			}
		}
		return valid;
	}

	/**
	 * Plans how many items of the stack go along which route. Without distributors one route takes what it can; with distributors every item is chosen in turn until the targets are full.
	 */
	public Map<ItemRoute, Integer> plan(ItemPipeUnit from, ItemStack stack, List<ItemRoute> ordered, Predicate<ItemRoute> exclude, boolean commit)
	{
		Map<ItemRoute, Integer> plan = new LinkedHashMap<>();
		if (!hasDistributors())
		{
			ItemRoute route = findDestination(from, stack, ordered, exclude, commit);
			if (route != null)
			{
				int amount = Math.min(stack.getCount(), simulateInsert(route, stack));
				if (amount > 0)
				{
					plan.put(route, amount);
				}
			}
			return plan;
		}
		// Identity map, so routes are matched by instance.
		Map<ItemRoute, Integer> capacities = new IdentityHashMap<>();
		List<ItemRoute> valid = validRoutes(from, stack, ordered, exclude, capacities);
		// One choice per item; a target that fills up drops out and the choice re-runs over what remains.
		for (int n = 0; n < stack.getCount() && !valid.isEmpty(); n++)
		{
			int index = chooseByPriority(from, valid, commit);
			if (index < 0)
			{
				break;
			}
			ItemRoute route = valid.get(index);
			int planned = plan.merge(route, 1, Integer::sum);
			// Capacity is what the target would take of the whole stack, so a target with room for
			// 10 drops out after its tenth planned item.
			if (planned >= capacities.get(route))
			{
				valid.remove(index); // full for this stack; spill to the next
			}
		}
		return plan;
	}

	/**
	 * The route from origin to the handler at a specific position and face, or null when there is none.
	 */
	@Nullable
	public ItemRoute routeBack(ItemPipeUnit from, BlockPos originPos, Direction originFace)
	{
		for (ItemRoute route : routesFrom(from))
		{
			// Matched by target position and face; the first match in priority order wins.
			if (route.face() == originFace && route.target().getPos().equals(originPos))
			{
				return route;
			}
		}
		return null;
	}

	/**
	 * Launch a traveller from origin@entry along a route.
	 */
	public void launch(ItemPipeUnit origin, Direction entry, ItemStack stack, ItemRoute route)
	{
		TravellingItem item = new TravellingItem(stack, route, entry, origin.getPos(), entry);
		// Queued as incoming rather than moved at once; it joins the pipe when flushIncoming runs.
		origin.addIncoming(item);
		this.markSync(origin);
	}
}
