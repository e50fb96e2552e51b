/*
 * Provides the visual tab of the multi-view editor for text/x-xmts files, showing the file's
 * transition system as an editable graph with a toolbar. The constructor takes the XMTSObject from
 * the given lookup, builds a GraphComponent on its transition system, and wires a selection
 * listener that retargets the remove button. Opening, showing and activation register the file
 * with the shared XMTSObjectManager and make it current, while closing undoes both. While the file
 * is modified, a listener keeps an XMTSSavable in this element's own lookup and withdraws it once
 * the file is no longer modified.
 */
package edu.evralin.motras.view.editor;

import com.google.common.base.Preconditions;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraphSelectionModel;

import edu.evralin.motras.controller.actions.xmts.AddPoolAction;
import edu.evralin.motras.controller.actions.xmts.RemoveAction;
import edu.evralin.motras.model.XMTSObject;
import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.XMTSSavable;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewElementCallback;
import org.openide.awt.UndoRedo;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

@MultiViewElement.Registration(displayName = "#LBL_xMTS_VISUAL", mimeType = "text/x-xmts",
        persistenceType = TopComponent.PERSISTENCE_NEVER, preferredID = "xMTSVisual", position = 1000)
public class Editor implements MultiViewElement {

    private static final long serialVersionUID = 1L;

    /**
     * Required: the constructor fails in checkNotNull when the lookup holds no XMTSObject.
     */
    private final XMTSObject xmtsFile;
    /**
     * Shared by the graph view and the add action on its states pool, so edits from either reach
     * the same model.
     */
    private final TransitionSystem transitionSystem;
    private transient XMTSObjectManager tsManager;
    private transient MultiViewElementCallback callback;

    /**
     * Anything added to ic shows up in lookup, which getLookup hands to the platform;
     * ModifiedListener uses this to publish and withdraw the savable.
     */
    private final InstanceContent ic;
    private final Lookup lookup;
    private final JToolBar toolbar;
    private final GraphComponent editorView;

    private final JButton removeButton;
    private final ModifiedListener modifiedListener = new ModifiedListener();

    public Editor(Lookup lkp) {
        tsManager = XMTSObjectManager.getInstance();

        xmtsFile = lkp.lookup(XMTSObject.class);
        Preconditions.checkNotNull(xmtsFile);
        transitionSystem = xmtsFile.getTransitionSystem();

        ic = new InstanceContent();
        lookup = new AbstractLookup(ic);

        // Attached here for a fresh editor; componentClosed detaches it and componentOpened
        // reattaches it.
        xmtsFile.addPropertyChangeListener(modifiedListener);

        editorView = new GraphComponent(transitionSystem, new SelectionAdapter());

        removeButton = new JButton(RemoveAction.create(null));
        // Stays disabled until the selection listener sees a selected state or transition.
        removeButton.setEnabled(false);

        toolbar = new JToolBar();
        toolbar.add(new JButton(AddPoolAction.createS(transitionSystem.states)));
        toolbar.add(removeButton);
        toolbar.add(new JToolBar.Separator());
        // Adding an Action to a JToolBar creates a button for it; both layout buttons only
        // delegate to the graph component.
        toolbar.add(new AbstractAction("Organic Layout") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent ae) {
                editorView.applyOrganicLayout();
            }
        });
        toolbar.add(new AbstractAction("Circle Layout") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent ae) {
                editorView.applyCircleLayout();
            }
        });
    }

    @Override
    public JComponent getVisualRepresentation() {
        return editorView;
    }

    @Override
    public JComponent getToolbarRepresentation() {
        return toolbar;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void componentOpened() {
        // A data object reopened after its editor was closed registers again.
        tsManager.add(xmtsFile);
        // Reattaches the listener that componentClosed detached, without attaching it twice.
        xmtsFile.removePropertyChangeListener(modifiedListener);
        xmtsFile.addPropertyChangeListener(modifiedListener);
        // The callback is set only through setMultiViewCallback, so it can still be null here.
        if (callback != null) {
            callback.updateTitle(xmtsFile.getName());
        }
    }

    @Override
    public void componentClosed() {
        // Cleared only when this file is current, so closing one editor does not reset another
        // editor's current object.
        if (tsManager.getCurrentDataObject() == xmtsFile) {
            tsManager.setCurrentDataObject(null);
        }
        tsManager.remove(xmtsFile);
        xmtsFile.removePropertyChangeListener(modifiedListener);
    }

    @Override
    public void componentShowing() {
        // Showing and activation both make this file the manager's current data object.
        tsManager.setCurrentDataObject(xmtsFile);
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
        tsManager.setCurrentDataObject(xmtsFile);
    }

    @Override
    public void componentDeactivated() {
    }

    @Override
    public UndoRedo getUndoRedo() {
        return UndoRedo.NONE;
    }

    @Override
    public void setMultiViewCallback(MultiViewElementCallback callback) {
        this.callback = callback;
    }

    @Override
    public CloseOperationState canCloseElement() {
        // Closing never asks for confirmation from this element.
        return CloseOperationState.STATE_OK;
    }

    @Override
    public Action[] getActions() {
        return new Action[0];
    }

    private class ModifiedListener implements PropertyChangeListener {

        /**
         * The savable currently published in ic, or null while none is.
         */
        private XMTSSavable savable;

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            if (!pce.getPropertyName().equals(DataObject.PROP_MODIFIED)) {
                return;
            }
            // The casts assume the modified property carries Boolean old and new values.
            boolean newValue = (Boolean) pce.getNewValue();
            boolean oldValue = (Boolean) pce.getOldValue();
            // An event that leaves the flag unchanged is ignored, so a repeated true adds no
            // second savable.
            if (newValue == oldValue) {
                return;
            }
            if (newValue) {
                savable = new XMTSSavable(xmtsFile);
                ic.add(savable);
            } else {
                // A false flag with no published savable leaves the lookup untouched.
                if (savable != null) {
                    ic.remove(savable);
                    savable = null;
                }
            }
        }

    }

    /**
     * Graph uses single selection, so this loop sees at most one cell. The remove button follows
     * the selected cell's model object and is disabled when nothing is selected.
     */
    private class SelectionAdapter implements mxEventSource.mxIEventListener {

        public void invoke(Object o, mxEventObject eo) {
            if (o instanceof mxGraphSelectionModel) {
                // Disabled before the loop so that an empty selection leaves the button off.
                removeButton.setEnabled(false);
                for (Object c : ((mxGraphSelectionModel) o).getCells()) {
                    Object value = ((mxCell) c).getValue();
                    if (value instanceof State) {
                        // Each selection change gives the button a fresh RemoveAction bound to the
                        // selected model object.
                        removeButton.setAction(RemoveAction.create((State) value));
                        removeButton.setEnabled(true);
                    } else if (value instanceof Transition) {
                        removeButton.setAction(RemoveAction.create((Transition) value));
                        removeButton.setEnabled(true);
                    } else {
                        removeButton.setEnabled(false);
                    }
                }
            }
        }

    }

}
