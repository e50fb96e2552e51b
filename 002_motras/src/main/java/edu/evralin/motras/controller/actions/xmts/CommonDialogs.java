/*
 * Static dialog helpers for editing a transition system. getAction and getState ask for a name and
 * return the record with that name, creating it if it is missing. The remove overloads ask for a
 * yes or no confirmation and then remove the record from the pool or state that owns it.
 */
package edu.evralin.motras.controller.actions.xmts;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class CommonDialogs {

    /**
     * One displayer is shared by all helpers and fetched once, when the class loads.
     */
    private static DialogDisplayer displayer = DialogDisplayer.getDefault();

    public static Action getAction(TransitionSystem sys) {
        NotifyDescriptor.InputLine a = new NotifyDescriptor.InputLine("Action:", "Select Action");
        // Any answer other than OK, such as cancelling or closing the dialog, yields null.
        if (displayer.notify(a) != NotifyDescriptor.OK_OPTION)
            return null;

        String name = a.getInputText();
        // The typed text is used exactly as entered, and an empty string is treated like any other
        // name.
        if (sys.actions.contains(name))
            return sys.actions.lookup(name);

        // Reaching this line means the name was not found, so a new action with that name is
        // created and returned.
        return sys.actions.create(name);
    }

    public static State getState(TransitionSystem sys) {
        NotifyDescriptor.InputLine s = new NotifyDescriptor.InputLine("State:", "Select State");
        if (displayer.notify(s) != NotifyDescriptor.OK_OPTION)
            return null;

        String name = s.getInputText();
        if (sys.states.contains(name))
            return sys.states.lookup(name);

        return sys.states.create(name);
    }

    /**
     * Overloads are chosen at compile time, so a caller holding only a GenericRecord ends up here.
     * This method then dispatches on the record's runtime type. Any record type not listed throws
     * UnsupportedOperationException.
     */
    public static void remove(GenericRecord<?> record) {
        if (record instanceof State)
            remove((State) record);
        else if (record instanceof Action)
            remove((Action) record);
        else if (record instanceof Parameter)
            remove((Parameter) record);
        else if (record instanceof Transition)
            remove((Transition) record);
        else throw new UnsupportedOperationException("Missing Handler");
    }

    public static void remove(State s) {
        TransitionSystem sys = s.getContext();

        // The message shows both the state's id and its system's id. It warns that linked
        // transitions go with the state, but that removal is left to the states pool.
        NotifyDescriptor nd = new NotifyDescriptor(
                "Do you really want to remove the state '" + s.getId() + " (" + sys.getId() + ")'?\n"
                        + "All transitions which link to this state will also be removed.",
                "Remove State Confirm",
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE,
                null,
                null);

        // Only an explicit Yes removes anything; No or closing the dialog leaves the system
        // unchanged.
        if (displayer.notify(nd) != NotifyDescriptor.YES_OPTION)
            return;

        sys.states.remove(s);
    }

    public static void remove(Action a) {
        TransitionSystem sys = a.getContext();

        NotifyDescriptor nd = new NotifyDescriptor(
                "Do you really want to remove the action '" + a.getId() + "'?\n"
                        + "All transitions which hat this action will also be removed.",
                "Remove Action Confirm",
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE,
                null,
                null);

        if (displayer.notify(nd) != NotifyDescriptor.YES_OPTION)
            return;

        sys.actions.remove(a);

    }

    public static void remove(Parameter p) {
        TransitionSystem sys = p.getContext();

        NotifyDescriptor nd = new NotifyDescriptor("Do you really want to remove the parameter '"
                + p.getId() + "'?",
                "Remove Parameter Confirm",
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE,
                null,
                null);

        if (displayer.notify(nd) != NotifyDescriptor.YES_OPTION)
            return;

        sys.parameters.remove(p);
    }

    public static void remove(Transition t) {
        // A transition's context is its state, not the system, so the transition is removed
        // through that state.
        State s = t.getContext();

        NotifyDescriptor nd = new NotifyDescriptor("Do you really want to remove the transition '"
                + t.getId() + "'?",
                "Remove Transition Confirm",
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE,
                null,
                null);

        if (displayer.notify(nd) != NotifyDescriptor.YES_OPTION)
            return;

        s.removeTransition(t);

    }

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private CommonDialogs() {
    }
}
