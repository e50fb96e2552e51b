package edu.evralin.motras.view.nbnodes;

import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.openide.nodes.Node;

/**
 * The structure tree follows changes of the model, and a pool's node action adds to the model.
 */
public class TransitionSystemNodeTest {

    private static List<String> names(Node node) {
        List<String> names = new ArrayList<>();
        for (Node child : node.getChildren().getNodes(true)) {
            names.add(child.getDisplayName());
        }
        return names;
    }

    @Test
    public void testFollowsModel() throws Exception {
        TransitionSystem ts = new XMTSReader().read("pmts X [parameter p action a state s0 [a -> s0]]");
        Node root = TransitionSystemNode.create(ts);
        Assert.assertEquals("[Parameters, Actions, States]", names(root).toString());
        Node states = root.getChildren().getNodes(true)[2];
        Node s0 = states.getChildren().getNodes(true)[0];
        Assert.assertEquals("[s0.a.s0]", names(s0).toString());

        // The States node's Add State action creates s1, which then shows up.
        states.getActions(false)[0].actionPerformed(null);
        Assert.assertEquals("[s0, s1]", names(states).toString());

        State s1 = ts.states.lookup("s1");
        ts.states.lookup("s0").createTransition(ts.actions.lookup("a"), s1);
        s1.setId("q");
        Assert.assertEquals("[s0.a.s0, s0.a.s1]", names(s0).toString());
        Assert.assertEquals("[s0, q]", names(states).toString());

        // Removing the action takes its transitions along.
        ts.actions.remove(ts.actions.lookup("a"));
        Assert.assertEquals("[]", names(s0).toString());
        Assert.assertEquals("[]", names(root.getChildren().getNodes(true)[1]).toString());
    }
}
