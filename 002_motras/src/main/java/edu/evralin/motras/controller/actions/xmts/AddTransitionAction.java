/*
 * Action tied to one source state that adds a transition leaving it. It asks for an action name,
 * then a destination state name, looks both up in the source's transition system and links them
 * with createTransition.
 */
package edu.evralin.motras.controller.actions.xmts;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class AddTransitionAction extends AbstractAction {

    private static final long	serialVersionUID	= 1L;

    private final State			source;

    public static AddTransitionAction create(State state) {
        return new AddTransitionAction(state);
    }

    private AddTransitionAction(State state) {
        super("Add Transition", new ImageIcon(ImageUtilities.loadImage("edu/evralin/motras/view/resources/plus.png")));
        this.source = state;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Unknown names are created by CommonDialogs as they are entered. So if the user types a
        // new action name and then cancels the state prompt, that new action stays in the pool.
        Action a = CommonDialogs.getAction(source.getContext());
        if (a == null)
            return;
        State dest = CommonDialogs.getState(source.getContext());
        if (dest == null)
            return;

        source.createTransition(a, dest);
    }
}
