/*
 * Base for listeners that keep a combo box in step with a model: any property change, whatever its
 * name, makes the subclass rebuild the box's model.
 */
package edu.evralin.motras.model.combobox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

public abstract class AbstractComboBoxAdapter<K> implements PropertyChangeListener {
    protected final JComboBox<K> comboBox;

    protected AbstractComboBoxAdapter(JComboBox<K> comboBox) {
       this.comboBox = comboBox;
    }

    public abstract void updateModel();
    
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        updateModel();
    }
}
