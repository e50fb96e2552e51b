/*
 * Action with a minus icon that removes one given record. It passes the record to
 * CommonDialogs.remove, which asks for confirmation and picks the removal that fits the record
 * type.
 */
package edu.evralin.motras.controller.actions.xmts;

import edu.evralin.xmts.GenericRecord;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class RemoveAction<T extends GenericRecord<?>> extends AbstractAction {

    private static final long	serialVersionUID	= 1L;

    private T					element;

    public static <U extends GenericRecord<?>> RemoveAction<U> create(U e) {
        return new RemoveAction<>("Remove", e);
    }

    private RemoveAction(String name, T e) {
        super(name, new ImageIcon(ImageUtilities.loadImage("edu/evralin/motras/view/resources/minus.png")));
        this.element = e;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // After the first run the record is cleared, so any later trigger does nothing.
        if (element == null)
            return;

        CommonDialogs.remove(element);
        // The record is cleared even if the user declined in the dialog, so this action can be
        // used only once.
        this.element = null;
    }
}
