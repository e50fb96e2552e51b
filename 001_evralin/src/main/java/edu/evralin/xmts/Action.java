/*
 * An action of a transition system that, besides an id and label, can carry a requirement formula
 * and an integer running cost. Both extra properties exist only when the owning system's type is
 * MTSD_DPS. Each setter checks this first and then notifies listeners, registered through the
 * inherited property change support, with the old and new values.
 */
package edu.evralin.xmts;

import com.google.common.base.Preconditions;

import edu.evralin.xmts.formula.Formula;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public class Action extends GenericRecord<TransitionSystem>
{
	public static final String PROP_REQUIREMENT = "requirement";
	public static final String PROP_RUNNING_COST = "running_cost";

	@Nullable
	private Formula requirement;
	@Nullable
	private Integer runningCost;

	Action(TransitionSystem context, String id)
	{
		super(context, id);
	}

	public void clearRequirement()
	{
		setRequirement(null);
	}

	@Nullable
	public Formula getRequirement()
	{
		return requirement;
	}

	public void setRequirement(@Nullable Formula requirement)
	{
		// Throws IllegalStateException when the owning system is not of type MTSD_DPS, before any
		// field changes.
		Preconditions.checkState(isSupportedProperty(PROP_REQUIREMENT));

		Formula oldRequirement = this.requirement;
		this.requirement = requirement;

		propertyChangeSupport.firePropertyChange(PROP_REQUIREMENT, oldRequirement, requirement);
	}

	public void clearRunningCost()
	{
		setRunningCost(null);
	}

	@Nullable
	public Integer getRunningCost()
	{
		return runningCost;
	}

	public void setRunningCost(@Nullable Integer runningCost)
	{
		Preconditions.checkState(isSupportedProperty(PROP_RUNNING_COST));

		Integer oldRunningCost = this.runningCost;
		this.runningCost = runningCost;

		propertyChangeSupport.firePropertyChange(PROP_RUNNING_COST, oldRunningCost, runningCost);
	}

	@Override
	public boolean isSupportedProperty(String propName)
	{
		if (super.isSupportedProperty(propName))
			return true;

		// Any other system type leaves only the inherited id and label supported.
		if (getContext().getType() != TransitionSystem.Type.MTSD_DPS)
			return false;

		return propName.equals(PROP_RUNNING_COST) || propName.equals(PROP_REQUIREMENT);
	}
}
