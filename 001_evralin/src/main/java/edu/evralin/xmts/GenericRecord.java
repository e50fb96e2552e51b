/*
 * Base of named records that belong to a context object, holding an id and an optional label and
 * announcing each accepted change as a bound property event to registered listeners. Subclasses
 * add their own properties and widen isSupportedProperty. setId enforces the id format and, for
 * parameters, actions and states, uniqueness within the owning transition system.
 */
package edu.evralin.xmts;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jdt.annotation.NonNull;

public abstract class GenericRecord<T>
{
	public static final String PROP_ID = "id";
	public static final String PROP_LABEL = "label";

	@NonNull
	protected String id;
	protected String label;

	protected final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	@NonNull
	protected final T context;

	protected GenericRecord(@NonNull T context, @NonNull String id)
	{
		this.context = context;
		this.id = id;
	}

	@NonNull
	public T getContext()
	{
		return context;
	}

	@NonNull
	public String getId()
	{
		return id;
	}

	public void setId(String id) throws IllegalArgumentException
	{
		// Ids must start with an ASCII letter followed by letters, digits or underscores: "q0"
		// passes, while "0q" and "_a" throw.
		if (!id.matches("^[a-zA-Z][a-zA-Z_0-9]*$"))
			throw new IllegalArgumentException("Malformed ID: " + id);
		// Setting the current id again returns before the uniqueness check and fires no event.
		if (this.id.equals(id))
			return;
		if (this instanceof Parameter || this instanceof Action || this instanceof State)
		{
			// For these three kinds the context is cast to TransitionSystem, so any other context
			// type fails here with ClassCastException.
			TransitionSystem system = (TransitionSystem) getContext();
			if (!system.isUniqueId(id))
				throw new IllegalArgumentException("ID is not unique in the context of this system");
		}

		String oldId = this.id;
		this.id = id;

		propertyChangeSupport.firePropertyChange(PROP_ID, oldId, id);
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		if (label != null && label.contains("\""))
			throw new IllegalArgumentException("Found forbidden \" symbol in label");

		String oldLabel = this.label;
		this.label = label;

		propertyChangeSupport.firePropertyChange(PROP_LABEL, oldLabel, label);
	}

	@Override
	public String toString()
	{
		return id;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public boolean isSupportedProperty(@NonNull String propName)
	{
		return propName.equals(PROP_ID) || propName.equals(PROP_LABEL);
	}
}
