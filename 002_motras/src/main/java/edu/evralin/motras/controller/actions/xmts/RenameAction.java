/*
 * Action that renames a record. It asks for a new name and stores the text as the record's id.
 */
package edu.evralin.motras.controller.actions.xmts;

import edu.evralin.xmts.GenericRecord;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class RenameAction extends AbstractAction {

    private static final long	serialVersionUID	= 1L;

    private final GenericRecord<?> record;

    public static RenameAction create(GenericRecord<?> record) {
        return new RenameAction(record);
    }

    private RenameAction(GenericRecord<?> record) {
        super("Rename");
        this.record = record;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        DialogDisplayer dd = DialogDisplayer.getDefault();
        NotifyDescriptor.InputLine il = new NotifyDescriptor.InputLine("Please input a new name for the selected component", "Rename");
        Object res = dd.notify(il);
        // Only OK applies the change, and the text is stored as entered. No check is made for
        // empty names or names already used by other records.
        if (res == NotifyDescriptor.OK_OPTION)
            record.setId(il.getInputText());
    }
}
