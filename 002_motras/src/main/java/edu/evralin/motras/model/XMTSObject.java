/*
 * Represents one opened .xmts file: registers the file type, its text editor view and its data
 * object, parses the file into a TransitionSystem when created and writes it back on save. A
 * listener on the transition system marks the object modified on any property change, and saving
 * clears that flag. Each instance adds itself to the shared XMTSObjectManager so other views can
 * find it by its transition system.
 */
package edu.evralin.motras.model;

import edu.evralin.motras.view.nbnodes.TransitionSystemNode;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSWriter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.filesystems.FileAlreadyLockedException;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_xMTS_LOADER", mimeType = "text/x-xmts", extension = {"xmts"}, position = 300)
@DataObject.Registration(mimeType = "text/x-xmts", displayName = "#LBL_xMTS_LOADER", position = 300)
public class XMTSObject extends MultiDataObject {
    private static final long serialVersionUID = 1L;
    // Shared by every instance, so reads and writes of all files go through these two objects.
    private static final XMTSReader xmtsReader = new XMTSReader();
    private static final XMTSWriter xmtsWriter = new XMTSWriter();

    @MultiViewElement.Registration(displayName = "#LBL_xMTS_EDITOR", mimeType = "text/x-xmts",
            persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED, preferredID = "xMTSEditor", position = 2000)
    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new MultiViewEditorElement(lkp);
    }        
    
    private PropertyChangeListener changeListener = new ChangeListener();
	private TransitionSystem transitionSystem;
    
    public XMTSObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, 
            IOException, XMTSReader.MalformedInputException {
        super(pf, loader);
        registerEditor("text/x-xmts", true);
		// The model must be parsed before subscribing and before registering with the manager,
		// since the manager stores getTransitionSystem() as the map value; a malformed file throws
		// here and the object is never registered.
		transitionSystem = xmtsReader.read(pf.getInputStream());
        transitionSystem.subscribe(changeListener);
        XMTSObjectManager.getInstance().add(this);
    }

	@Override
	public String getName() {
		// FileObject names exclude the extension, so a file net.xmts is named net.
		return getPrimaryFile().getName();
	}
	
    public void save() throws FileAlreadyLockedException, UnsupportedEncodingException, IOException {
        FileObject fileObject = getPrimaryFile();
        
        try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                fileObject.getOutputStream(), "UTF8"))) {
            xmtsWriter.write(transitionSystem, bw);
            bw.write("\n");
            bw.flush();
        }
        // Reached only when writing and closing succeed, so a failed save leaves the object marked
        // modified.
        setModified(false);
    }
    
    public TransitionSystem getTransitionSystem() {
        return transitionSystem;
    }

    @Override
    protected int associateLookup() {
        return 1;
    }
    
    @Override
    protected Node createNodeDelegate() {
        return TransitionSystemNode.create(transitionSystem);
    }

    private class ChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            setModified(true);
        }
    }
}
