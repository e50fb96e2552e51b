/*
 * Offers one XMTSObject to the platform's global save mechanism: constructing it registers it as
 * pending, and a save writes the file and unregisters it.
 */
package edu.evralin.motras.model;

import java.io.IOException;

import org.netbeans.spi.actions.AbstractSavable;

public class XMTSSavable extends AbstractSavable {
    private final XMTSObject obj;
    
    public XMTSSavable(XMTSObject obj) {
        this.obj = obj;
        register();
    }

    @Override
    protected String findDisplayName() {
        return obj.getPrimaryFile().getNameExt();
    }
        
    @Override
    protected void handleSave() throws IOException {
        obj.save();
        unregister();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof XMTSSavable) {
            return obj.equals(((XMTSSavable)o).obj);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Equality and hash follow the wrapped object, so the registry treats savables for the
        // same data object as one.
        return obj.hashCode();
    }
}
