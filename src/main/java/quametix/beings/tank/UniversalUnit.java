/*
 * Each turn, the unit runs a fixed chain of decision methods in priority order and returns the
 * first non-null event through postMakeTurn. It first caches its point info, its grid point and
 * the reachable cells in fields that every helper reads, so that caching must happen before any
 * helper runs. Helpers read the shared world sets (withGrow, withFood, unknown, wanted). Some of
 * them hand EAT or GIVE tasks to other units on the same point and then run the whole turn again.
 * Units carry those tasks out through makeTurnEat and makeTurnGive.
 */
package quametix.beings.tank;

import java.util.ArrayList;
import java.util.List;

import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.util.Util;

public class UniversalUnit extends Unit {

    protected UniversalUnit(Mind mind) {
        super(mind);
    }

    /**
     * Per-turn snapshot, refreshed at the start of makeTurn and read by the helpers below instead
     * of querying bi again.
     */
    PointInfo pi;
    Point point;
    List<Location> reachableLocations;

    @Override
    public Event makeTurn(BeingInterface bi) {
        preMakeTurn(bi);
        pi = bi.getPointInfo(being);
        point = getPointByLocation(pi.getLocation());
        // The list is copied so that appending does not write into the list bi returned. The
        // current cell is added so that a chosen step can mean staying put, and so the food and
        // source scans also consider this cell.
        reachableLocations = new ArrayList<>(bi.getReachableLocations(being));
        reachableLocations.add(pi.getLocation());
        bi.log(being, "loc = " + pi.getLocation() + " growth = " + pi.getGrowthRate(being) + " food = " + pi.getCount(being));
        bi.log(being, "e=" + bi.getEnergy(being) + " holders = " + point.holders);

        Event event = null;
        // Order sets priority: attacking and breeding come first, then pending tasks, then eating,
        // and movement last.
        if (event == null) event = attack(bi);
        if (event == null) event = bornNew(bi);
        if (event == null && task == UnitTask.EAT) event = makeTurnEat(bi);
        if (event == null && task == UnitTask.GIVE) event = makeTurnGive(bi);
        // A MOVE task skips every eating helper and goes straight to movement.
        if (event == null && task != UnitTask.MOVE) event = fastFullEat(bi);
        if (event == null && task != UnitTask.MOVE) event = keepEatMultiple(bi);
        if (event == null && task != UnitTask.MOVE) event = fullEat(bi);
        if (event == null && task != UnitTask.MOVE) event = keepEatSingle(bi);
        if (event == null && task != UnitTask.MOVE) event = extraEat(bi);
        if (event == null) event = moveToTakeFood(bi);
        if (event == null) event = moveToTakeSource(bi);
        if (event == null) event = moveToSourceExtra(bi);
        if (event == null) event = moveToUnknown(bi);
        if (event == null) event = moveToTarget(bi);
        if (event == null) event = moveToSource(bi);
        return postMakeTurn(bi, event);
    }

    private Event makeTurnGive(BeingInterface bi) {
        bi.log(being, "task = GIVE " + taskParam + " to " + taskTarget);
        return new Event(EventKind.ACTION_GIVE, taskTarget, taskParam);
    }

    private Event makeTurnEat(BeingInterface bi) {
        bi.log(being, "task = EAT " + taskParam);
        return new Event(EventKind.ACTION_EAT, taskParam);
    }

    private Event attack(BeingInterface bi) {
        Integer[] entities = pi.getEntities(being, null);
        List<Integer> candidates = new ArrayList<>();
        for (Integer id : entities) {
            // Only beings with a different owner from this one are candidates.
            if (!bi.getOwner(being, id).equals(bi.getOwner(being, bi.getId(being)))) {
                // Energy left after paying 1% of M, 5% of the target's mass and one stay cost must
                // still be at least 15% of M. For example, with M=100, a target mass of 40 and a
                // stay cost of 2, this needs energy of at least 20.
                if (bi.getEnergy(being) - params.M * 0.01f - (bi.getMass(being, id) * 0.05f) - calcStayCost() >= params.M * 0.15f) {
                    candidates.add(id);
                }
            }
        }
        if (candidates.size() == 0) return null;
        bi.log(being, "ATTACK!");
        // Picks one of the qualifying targets at random.
        return new Event(EventKind.ACTION_ATTACK, candidates.get(Util.rnd(candidates.size())));
    }

    private Event moveToSource(BeingInterface bi) {
        if (world.withGrow.size() > 0) {
            Location bestSrc = closestLocation(bi, world.withGrow, point.location);
            // Gives up when the nearest growing cell is more than 3*S away.
            if (bi.distance(point.location, bestSrc) > params.S * 3) {
                return null;
            }
            bi.log(being, "move to source");
            // Moves to the reachable cell closest to that source, which may be the current cell.
            Location bestStep = closestLocation(bi, reachableLocations, bestSrc);
            return new Event(EventKind.ACTION_MOVE_TO, bestStep);
        }
        return null;
    }

    private Event moveToSourceExtra(BeingInterface bi) {
        // Acts only at or below 25% of M. It reuses moveToSource, so it applies the same 3*S range
        // but runs earlier in the chain.
        if (bi.getEnergy(being) > params.M * 0.25) {
            return null;
        }
        Event event = moveToSource(bi);
        if (event != null) {
            bi.log(being, "move to source EXTRA!");
        }
        return event;
    }

    private Event moveToTarget(BeingInterface bi) {
        if (world.wanted.size() > 0) {
            Location bestTarget = closestLocation(bi, world.wanted, point.location);
            // Targets use a wider range, 5*S.
            if (bi.distance(point.location, bestTarget) > params.S * 5) {
                return null;
            }
            bi.log(being, "move to target");
            Location bestStep = closestLocation(bi, reachableLocations, bestTarget);
            return new Event(EventKind.ACTION_MOVE_TO, bestStep);
        }
        return null;
    }

    private Event moveToUnknown(BeingInterface bi) {
        List<Location> options = new ArrayList<>();
        // Starting at 1 means a cell must score at least 1 to be chosen; ties are collected and one
        // is picked among them.
        int bestUnknown = 1;
        for (Location cur : reachableLocations) {
            int curUnknown = calcUnknown(cur);
            if (curUnknown > bestUnknown) {
                options.clear();
                bestUnknown = curUnknown;
            }
            if (curUnknown == bestUnknown) {
                options.add(cur);
            }
        }
        if (options.size() > 0) {
            bi.log(being, "move to unknown, best = " + bestUnknown + " unknown = " + world.unknown.size());
        }
        return moveToOneOf(options);
    }

    private Event moveToTakeFood(BeingInterface bi) {
        Location bestLocation = null;
        float bestFood = -1;
        for (Location cur : reachableLocations) {
            Point curPoint = getPointByLocation(cur);
            // Only cells that no unit holds and none is heading to are considered, so two units do
            // not chase the same food.
            if (curPoint.holders.size() == 0 && curPoint.arriving == 0) {
                if (world.withFood.contains(cur)) {
                    if (curPoint.food > bestFood) {
                        bestFood = curPoint.food;
                        bestLocation = cur;
                    }
                }
            }
        }
        // In STATE_INIT, a best food under 30% of M is not worth a move; when no cell qualified,
        // bestFood stays at -1 and this also returns null.
        if (mind.gameState == Mind.STATE_INIT && bestFood < params.M * 0.3) return null;
        if (bestLocation != null) {
            bi.log(being, "move to take food");
            return new Event(EventKind.ACTION_MOVE_TO, bestLocation);
        }
        return null;
    }

    private Event moveToTakeSource(BeingInterface bi) {
        // Sources are only claimed once gameState reaches STATE_GET.
        if (mind.gameState < Mind.STATE_GET) return null;
        Location bestLocation = null;
        float bestFertility = -1;
        for (Location cur : reachableLocations) {
            Point curPoint = getPointByLocation(cur);
            if (curPoint.holders.size() == 0 && curPoint.arriving == 0) {
                if (world.withGrow.contains(cur)) {
                    // Picks the free growing cell with the highest rate; starting at -1 lets any
                    // rate win.
                    if (curPoint.rate > bestFertility) {
                        bestFertility = curPoint.rate;
                        bestLocation = cur;
                    }
                }
            }
        }
        if (bestLocation != null) {
            bi.log(being, "move to take source");
            return new Event(EventKind.ACTION_MOVE_TO, bestLocation);
        }
        return null;
    }

    private Event keepEatSingle(BeingInterface bi) {
        // Before STATE_GET, a point is not worth holding alone when its stock plus five turns of
        // growth is under 0.5.
        if (mind.gameState < Mind.STATE_GET && (pi.getCount(being) + 5 * pi.getGrowthRate(being) < 0.5f)) return null;
        if (point.holders.size() == 1) {
            // Eats the whole stock when growth beats the stay cost, or when the stock covers at
            // least five turns of it.
            if (pi.getGrowthRate(being) > calcStayCost() || pi.getCount(being) > calcStayCost() * 5) {
                bi.log(being, "keepEatSingle");
                return new Event(EventKind.ACTION_EAT, pi.getCount(being));
            }
        }
        return null;
    }

    private Event keepEatMultiple(BeingInterface bi) {
        // Applies only from STATE_GET on, on a growing cell shared with other holders, and once no
        // cell is still unknown.
        if (mind.gameState < Mind.STATE_GET) return null;
        if (point.holders.size() == 1) return null;
        if (!world.withGrow.contains(point.location)) return null;
        if (world.unknown.size() > 0) return null;
        List<Unit> needEnergy = new ArrayList<>();
        List<Unit> canGiveEnergy = new ArrayList<>();
        for (Unit unit : point.holders) {
            if (unit.isHaveTask(bi)) continue;
            if (bi.getEnergy(unit.being) < unit.params.M * 0.25) {
                needEnergy.add(unit);
            }
            if (bi.getEnergy(unit.being) > unit.params.M * 0.35) {
                canGiveEnergy.add(unit);
            }
        }
        // Pairs the i-th needy unit (under 25% of M) with the i-th donor (over 35% of M). The
        // donor gives down to 30% of its M; for example, a donor with M=100 and energy 50 gives
        // 20. Extra units on either side stay unpaired.
        for (int i = 0; i < needEnergy.size() && i < canGiveEnergy.size(); i++) {
            Unit receiver = needEnergy.get(i);
            Unit donor = canGiveEnergy.get(i);
            donor.task = UnitTask.GIVE;
            donor.taskTarget = receiver.id;
            donor.taskParam = bi.getEnergy(donor.being) - donor.params.M * 0.3f;
            donor.taskTurn = bi.getTurnsCount();
        }
        // Donors now hold GIVE tasks, so only units still free count toward the shared M.
        float sharedForceM = 0;
        for (Unit unit : point.holders) {
            if (!unit.isHaveTask(bi)) {
                sharedForceM += unit.params.M;
            }
        }
        for (Unit unit : point.holders) {
            if (!unit.isHaveTask(bi)) {
                unit.task = UnitTask.EAT;
                // Splits the stock in proportion to M. For example, a count of 60 shared by units
                // with M of 100 and 200 gives them 20 and 40.
                unit.taskParam = pi.getCount(being) * unit.params.M / sharedForceM;
                unit.taskTurn = bi.getTurnsCount();
            }
        }
        bi.log(being, "keepEatMultiple");
        // Runs the turn again so the tasks just set take effect for this unit.
        return makeTurn(bi);
    }

    private Event fastFullEat(BeingInterface bi) {
        if (point.holders.size() < 2) return null;
        // Requires a stock of at least 20% of this unit's M per holder; with 3 holders and M=100,
        // that is 60.
        if (pi.getCount(being) < params.M * point.holders.size() * 0.1f * 2.0f) return null;
        List<Unit> eatUnits = new ArrayList<>();
        for (Unit unit : point.holders) {
            if (unit.isHaveTask(bi)) continue;
            bi.log(being, unit.id + " (" + (100 * bi.getEnergy(unit.being) / unit.params.M) + "%)");
            // Units between 40% and 70% of their M are kept to balance energy; every other free
            // unit is told to eat 10% of its M.
            if (bi.getEnergy(unit.being) > unit.params.M * 0.4 && bi.getEnergy(unit.being) < unit.params.M * 0.7f) {
                eatUnits.add(unit);
                continue;
            }
            bi.log(being, unit.id + " = EAT");
            unit.task = UnitTask.EAT;
            unit.taskParam = unit.params.M * 0.1f;
            unit.taskTurn = bi.getTurnsCount();
        }
        // With fewer than two to balance, this returns null, but the EAT tasks set above stay
        // assigned.
        if (eatUnits.size() < 2) return null;
        Unit[] arr = eatUnits.toArray(new Unit[eatUnits.size()]);
        sort(bi, arr);
        // i only advances once the unit at i has been topped up by the unit at j
        for (int i = 0, j = arr.length - 1; i <= j; ) {
            Unit min = arr[i];
            Unit max = arr[j];
            // d is what the donor can spare while keeping 20% of its M.
            float d = bi.getEnergy(max.being) - max.params.M * 0.2f;
            if (i < j && bi.getEnergy(min.being) + d > min.params.M * 0.7f) {
                // The transfer is capped so the receiver ends at no more than 90%. For example,
                // with M=100, a receiver at 45 and a donor at 70, d is 50, which would give 95, so
                // d is cut to 45.
                if (bi.getEnergy(min.being) + d > min.params.M * 0.9f) {
                    d = min.params.M * 0.9f - bi.getEnergy(min.being);
                }
                bi.log(being, max.id + " = GIVE " + d + " to " + min.id);
                max.task = UnitTask.GIVE;
                max.taskTarget = min.id;
                max.taskParam = d;
                max.taskTurn = bi.getTurnsCount();
                j--;

                bi.log(being, min.id + " = EAT");
                min.task = UnitTask.EAT;
                min.taskParam = min.params.M * 0.1f;
                min.taskTurn = bi.getTurnsCount();
                i++;
            } else {
                bi.log(being, max.id + " = EAT");
                max.task = UnitTask.EAT;
                max.taskParam = max.params.M * 0.1f;
                max.taskTurn = bi.getTurnsCount();
                j--;
            }
        }
        bi.log(being, "fastFullEat");
        return makeTurn(bi);
    }

    private Event fullEat(BeingInterface bi) {
        // Takes a bite of 10% of M when the stock is larger than that and eating it would not push
        // energy past M.
        if (pi.getCount(being) > params.M * 0.1f && bi.getEnergy(being) + params.M * 0.1f <= params.M) {
            bi.log(being, "fullEat");
            return new Event(EventKind.ACTION_EAT, params.M * 0.1f);
        }
        return null;
    }

    private Event extraEat(BeingInterface bi) {
        // When energy is at or below 30% of M, eats the whole stock if it exceeds five stay costs.
        if (pi.getCount(being) > calcStayCost() * 5 && bi.getEnergy(being) <= params.M * 0.3) {
            bi.log(being, "extraEat");
            return new Event(EventKind.ACTION_EAT, pi.getCount(being));
        }
        return null;
    }

    private Event bornNew(BeingInterface bi) {
        // Births at 80% of M. The child gets a cloned param set, grown by 20% in M from STATE_GET
        // on, with its own unit as the controller.
        if (bi.getEnergy(being) >= params.M * 0.8f) {
            BeingParams copy = (BeingParams) params.clone();
            if (mind.gameState >= Mind.STATE_GET) {
                copy.M *= 1.2f;
            }
            copy.parameter = new UniversalUnit(mind);
            bi.log(being, "born");
            return new Event(EventKind.ACTION_BORN, copy);
        }
        return null;
    }
}
