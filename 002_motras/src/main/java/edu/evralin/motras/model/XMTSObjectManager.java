/*
 * Holds one process-wide registry pairing each opened XMTSObject with its TransitionSystem in both
 * directions, plus the data object currently being worked on. Changes to either are announced to
 * property change listeners: PROP_OBJECTS on add or remove and PROP_CURRENT_DATAOBJECT when the
 * current object changes.
 */
package edu.evralin.motras.model;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Set;

public class XMTSObjectManager {
    private static final XMTSObjectManager instance = new XMTSObjectManager();
    public static final String PROP_OBJECTS = "objects";
    public static final String PROP_CURRENT_DATAOBJECT = "current_data_object";

    public static XMTSObjectManager getInstance() { 
        return instance; 
    }
    
    private BiMap<XMTSObject, TransitionSystem> objects = HashBiMap.create();
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private XMTSObject currentDataObject = null;

    public void setCurrentDataObject(XMTSObject obj) {
        // Comparing by identity skips the event when the same object is set again.
        if (currentDataObject == obj) {
            return;
        }
        XMTSObject oldValue = currentDataObject;
        currentDataObject = obj;
        propertyChangeSupport.firePropertyChange(PROP_CURRENT_DATAOBJECT, oldValue, obj);
    }
    public XMTSObject getCurrentDataObject() {
        return currentDataObject;
    }
    
    public TransitionSystem getCurrentTransitionSystem() {
        if (currentDataObject != null) {
            return currentDataObject.getTransitionSystem();
        }
        return null;
    }

    public Set<TransitionSystem> getAllTransitionSystems() {
        // Both returned views are read-only but live, so they reflect later adds and removes.
        return Collections.unmodifiableSet(objects.values());
    }
    
    public XMTSObject lookup(TransitionSystem transitionSystem) {
        return objects.inverse().get(transitionSystem);
    }
    
    public void add(XMTSObject object) {
        // The map is bidirectional, so putting a transition system already bound to another data
        // object throws IllegalArgumentException.
        objects.put(object, object.getTransitionSystem());
        propertyChangeSupport.firePropertyChange(PROP_OBJECTS, null, object);
    }

    public boolean remove(XMTSObject obj) {
        Object removed = objects.remove(obj);
        // The event fires even when obj was not registered, with both values null; otherwise the
        // old value is the removed transition system.
        propertyChangeSupport.firePropertyChange(PROP_OBJECTS, removed, null);
        return removed != null;
    }

    public Set<XMTSObject> getAll() {
        return Collections.unmodifiableSet(objects.keySet());
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
