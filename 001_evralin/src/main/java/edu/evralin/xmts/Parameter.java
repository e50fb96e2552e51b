/*
 * Keeps an optional nonnegative investment cost on a parameter of a transition system. The cost
 * can only be set while the owning system has type MTSD_DPS, and each change is reported to
 * property-change listeners.
 */
package edu.evralin.xmts;

import com.google.common.base.Preconditions;

public class Parameter extends GenericRecord<TransitionSystem> {
	public static final String PROP_INVESTMENT_COST = "investment_cost";
	private Integer investmentCost;

	Parameter(TransitionSystem context, String id) {
		super(context, id);
	}

	public void clearInvestmentCost() {
		setInvestmentCost(null);
	}

	public Integer getInvestmentCost() {
		return investmentCost;
	}

	public void setInvestmentCost(Integer investmentCost) {
		Preconditions.checkState(isSupportedProperty(PROP_INVESTMENT_COST));
		// Null is accepted and means no cost. A negative value such as -1 throws
		// IllegalArgumentException.
		Preconditions.checkArgument(investmentCost == null || investmentCost >= 0, "InvestmentCost is expected nonnegative or null", investmentCost);
		Integer oldInvestmentCost = this.investmentCost;
		this.investmentCost = investmentCost;
		this.propertyChangeSupport.firePropertyChange(PROP_INVESTMENT_COST,
				oldInvestmentCost, investmentCost);
	}

	public boolean isSupportedProperty(String propName) {
		if (super.isSupportedProperty(propName))
			return true;
		// The owning system's type is read on every call, so changing that type later makes
		// setInvestmentCost and clearInvestmentCost fail their checkState.
		if (this.getContext().getType() != TransitionSystem.Type.MTSD_DPS)
			return false;
		if (propName.equals(PROP_INVESTMENT_COST))
			return true;
		return false;
	}

}
