/*
 * An explorer-mode window that shows the node tree of the current data object in a BeanTreeView.
 * While the window is open, the explorer manager's root follows the current data object of
 * XMTSObjectManager, and it falls back to Node.EMPTY when there is none. The lookup exposes the
 * tree's selection and the component's action map to the rest of the platform.
 */
package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.XMTSObject;
import edu.evralin.motras.model.XMTSObjectManager;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.Node;
import org.openide.windows.TopComponent;

/**
 * Top component which shows the node tree of the current data object
 */
@TopComponent.Description(preferredID = "StructureTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "explorer", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.StructureTopComponent")
@ActionReference(path = "Menu/Window", position = 200)
@TopComponent.OpenActionRegistration(displayName = "#CTL_StructureAction", preferredID = "StructureTopComponent")
public class StructureTopComponent extends TopComponent implements ExplorerManager.Provider, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Marked transient, so the manager is left out of the component's serialized state.
     */
    private final transient ExplorerManager explorerManager = new ExplorerManager();

    public StructureTopComponent() {
        setName(Bundle.CTL_StructureTopComponent());
        setToolTipText(Bundle.HINT_StructureTopComponent());
        setLayout(new BorderLayout());
        // The BeanTreeView finds its ExplorerManager by searching its parent components for an
        // ExplorerManager.Provider, which this class is.
        add(new BeanTreeView(), BorderLayout.CENTER);
        // The lookup carries the selected nodes and this component's action map, so context
        // actions see what is selected in the tree.
        associateLookup(ExplorerUtils.createLookup(explorerManager, getActionMap()));
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    /**
     * Listens only while open; opening shows the object that is current by then.
     */
    @Override
    public void componentOpened() {
        XMTSObjectManager.getInstance().addPropertyChangeListener(this);
        // Changes of the current object made while the window was closed were not heard, so the
        // object current now is shown at once.
        showObject(XMTSObjectManager.getInstance().getCurrentDataObject());
    }

    @Override
    public void componentClosed() {
        // Without removal, the manager would keep a closed window reachable and keep sending it
        // changes.
        XMTSObjectManager.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (XMTSObjectManager.PROP_CURRENT_DATAOBJECT.equals(evt.getPropertyName())) {
            // A null new value means no current object, and showObject then shows the empty node.
            showObject((XMTSObject) evt.getNewValue());
        }
    }

    private void showObject(XMTSObject obj) {
        // Node.EMPTY stands in for the root when there is no object.
        explorerManager.setRootContext(obj == null ? Node.EMPTY : obj.getNodeDelegate());
    }
}
