/*
 * Swing action with a plus icon that adds one record to a single pool of a transition system. The
 * three factories wrap the actions, parameters and states pools and give each a matching label.
 * Each click calls create on the wrapped pool with no arguments, so the pool itself picks the new
 * record's contents.
 */
package edu.evralin.motras.controller.actions.xmts;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class AddPoolAction<T extends GenericRecord<TransitionSystem>> extends AbstractAction {

    private static final long	serialVersionUID	= 1L;

    private final TransitionSystem.Pool<T>		pool;

    /**
     * The wildcard return type hides the element type, so callers can treat all three pool actions
     * alike.
     */
    public static AddPoolAction<? extends GenericRecord<TransitionSystem>> createA(TransitionSystem.Pool<Action> pool) {
        return new AddPoolAction<>("Add Action", pool);
    }

    public static AddPoolAction<? extends GenericRecord<TransitionSystem>> createP(TransitionSystem.Pool<Parameter> pool) {
        return new AddPoolAction<>("Add Parameter", pool);
    }

    public static AddPoolAction<? extends GenericRecord<TransitionSystem>> createS(TransitionSystem.Pool<State> pool) {
        return new AddPoolAction<>("Add State", pool);
    }


    public AddPoolAction(String name, TransitionSystem.Pool<T> pool) {
        // The icon is loaded from the classpath each time an action is constructed.
        super(name, new ImageIcon(ImageUtilities.loadImage("edu/evralin/motras/view/resources/plus.png")));
        this.pool = pool;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        pool.create();
    }
}
