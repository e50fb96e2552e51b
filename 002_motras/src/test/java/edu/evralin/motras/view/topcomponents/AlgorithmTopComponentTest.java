/*
 * Drives the algorithm window with real data objects read from in-memory files. A dialog displayer
 * records messages instead of showing them. One test selects Consistency, picks two systems,
 * clicks Run, waits for the event thread and checks the reported verdict. The other checks that
 * the system and state combo boxes keep up as files are opened and closed. Private fields of the
 * window are reached by reflection.
 */
package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.algorithms.Consistency;
import edu.evralin.motras.model.XMTSObject;
import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.XMTSObjectTest;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.awt.Dialog;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;

/**
 * Consistency run on two registered systems shows its verdict; the states that Run uses follow the
 * system shown when the open systems change.
 */
public class AlgorithmTopComponentTest {

    /** Registered in META-INF/services; keeps the last message instead of showing it. */
    public static class Displayer extends DialogDisplayer {
        /**
         * Static, so a message sent from any thread stays readable after the run; nothing here
         * resets it between tests.
         */
        static Object message;

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            // Records the message and answers OK, so the test never blocks on a dialog.
            message = descriptor.getMessage();
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            // Only plain notifications are expected; a request for a full dialog fails the test.
            throw new UnsupportedOperationException();
        }
    }

    private static TransitionSystem open(String name, String text) throws Exception {
        // Goes through DataObject.find so the system is opened from a file, the way the window's
        // lists see it in the second test.
        return ((XMTSObject) DataObject.find(XMTSObjectTest.file(name, text))).getTransitionSystem();
    }

    private static Object get(Object o, String name) throws Exception {
        // A renamed field makes this throw NoSuchFieldException and fail the test.
        Field f = AlgorithmTopComponent.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void testRunConsistency() throws Exception {
        // A has an obligation on a that B, with no transitions, cannot match, so the expected
        // verdict is false.
        TransitionSystem a = open("a.xmts", "dmts A [initial_state s0 action a state s0 [obligation (a.s0) a -> s0]]");
        TransitionSystem b = open("b.xmts", "dmts B [initial_state s0 action a state s0]");
        AlgorithmTopComponent tc = new AlgorithmTopComponent();
        tc.componentOpened();
        JComboBox<?> algorithms = (JComboBox<?>) get(tc, "algorithmComboBox");
        // Selects the entry by type, not by position; if several match, the last one wins.
        for (int i = 0; i < algorithms.getItemCount(); i++) {
            if (algorithms.getItemAt(i) instanceof Consistency) {
                algorithms.setSelectedIndex(i);
            }
        }
        ((JComboBox<?>) get(tc, "leftSystemComboBox")).setSelectedItem(a);
        ((JComboBox<?>) get(tc, "rightSystemComboBox")).setSelectedItem(b);

        ((JButton) get(tc, "runButton")).doClick();
        // Waits until events already queued on the Swing event thread have run, so a verdict
        // posted there is recorded before the check.
        SwingUtilities.invokeAndWait(() -> { });
        // Only the first line of the message is checked.
        Assert.assertTrue(String.valueOf(Displayer.message).startsWith("Consistency: false\n"));
    }

    @Test
    public void testStatesFollowSystemShown() throws Exception {
        TransitionSystem c = open("c.xmts", "mts C [initial_state c0 state c0]");
        AlgorithmTopComponent tc = new AlgorithmTopComponent();
        tc.componentOpened();
        JComboBox<?> systems = (JComboBox<?>) get(tc, "leftSystemComboBox");
        JComboBox<?> states = (JComboBox<?>) get(tc, "leftStateComboBox");
        systems.setSelectedItem(c);

        // Opening another file rebuilds the system lists; the chosen system stays.
        open("d.xmts", "mts D [initial_state d0 state d0]");
        Assert.assertSame(c, systems.getSelectedItem());
        Assert.assertSame(c, ((State) states.getItemAt(0)).getContext());
        Assert.assertSame(c, ((State) get(tc, "selectedState1")).getContext());

        // Once its file is closed, the list shows another system, and Run uses that system's state.
        XMTSObjectManager.getInstance().remove(XMTSObjectManager.getInstance().lookup(c));
        Object shown = systems.getSelectedItem();
        Assert.assertNotSame(c, shown);
        Assert.assertSame(shown, ((State) states.getItemAt(0)).getContext());
        Assert.assertSame(shown, ((State) get(tc, "selectedState1")).getContext());
        tc.componentClosed();
    }
}
