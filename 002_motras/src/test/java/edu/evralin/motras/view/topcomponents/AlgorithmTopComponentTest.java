package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.algorithms.Consistency;
import edu.evralin.motras.model.XMTSObject;
import edu.evralin.motras.model.XMTSObjectTest;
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
 * Consistency run on two registered systems shows its verdict.
 */
public class AlgorithmTopComponentTest {

    /** Registered in META-INF/services; keeps the last message instead of showing it. */
    public static class Displayer extends DialogDisplayer {
        static Object message;

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            message = descriptor.getMessage();
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    private static TransitionSystem open(String name, String text) throws Exception {
        return ((XMTSObject) DataObject.find(XMTSObjectTest.file(name, text))).getTransitionSystem();
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = AlgorithmTopComponent.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void testRunConsistency() throws Exception {
        TransitionSystem a = open("a.xmts", "dmts A [initial_state s0 action a state s0 [obligation (a.s0) a -> s0]]");
        TransitionSystem b = open("b.xmts", "dmts B [initial_state s0 action a state s0]");
        AlgorithmTopComponent tc = new AlgorithmTopComponent();
        tc.componentOpened();
        JComboBox<?> algorithms = (JComboBox<?>) get(tc, "algorithmComboBox");
        for (int i = 0; i < algorithms.getItemCount(); i++) {
            if (algorithms.getItemAt(i) instanceof Consistency) {
                algorithms.setSelectedIndex(i);
            }
        }
        ((JComboBox<?>) get(tc, "leftSystemComboBox")).setSelectedItem(a);
        ((JComboBox<?>) get(tc, "rightSystemComboBox")).setSelectedItem(b);

        ((JButton) get(tc, "runButton")).doClick();
        SwingUtilities.invokeAndWait(() -> { });
        Assert.assertTrue(String.valueOf(Displayer.message).startsWith("Consistency: false\n"));
    }
}
