/*
 * Decides modal refinement between two states by encoding it as a quantified Boolean formula and
 * passing it to a QDIMACS solver. solve fills the per-call fields: literal factories for both
 * systems, a prefixed-transition library derived from the abstraction, the candidate state pairs
 * with one literal each, and a table indexing them. createFormula then requires the literal of the
 * input pair. For every candidate pair it adds a clause that combines both states' obligations
 * with the matching conditions from createMatchingCondition. Each call rewrites the fields, and
 * all literal factories are reset afterwards, so one instance handles one solve at a time.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.motras.legacy.pmtsrc.util.QDIMACS;
import edu.evralin.motras.legacy.pmtsrc.util.formula.AbstractLiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.LiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.PrefixedTransitionFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.QuantifiedBoolean;
import edu.evralin.motras.legacy.pmtsrc.util.formula.TreeBoolean;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class ModalRefinementQSat implements Algorithm<Boolean> {

    /**
     * The solver is fixed at construction; the no-argument constructor leaves the solver type to
     * QDIMACS.
     */
    private final QDIMACS QSat;
    private TransitionSystem abstraction; // abstract transition system
    private TransitionSystemLiteralFactory abstractionFactory;
    private TransitionSystem refinement; // refined transition system
    private TransitionSystemLiteralFactory refinementFactory;
    private PrefixedTransitionFactory prefixedTransitionLibrary;
    /**
     * Candidate pairs from Util.getReachables; each gets one relation literal and one clause.
     */
    private Collection<StatePair> modalRefinemenRelation;
    /**
     * The same pairs indexed by (refining state, abstract state), used to find the literal for a
     * pair of successor states.
     */
    private Table<State, State, StatePair> relation;
    private LiteralFactory<StatePair> relationLibrary; // maps statepairs to literals

    public ModalRefinementQSat() throws IOException {
        this.QSat = new QDIMACS();
    }

    public ModalRefinementQSat(QDIMACS.QSatSolverType s) throws IOException {
        this.QSat = new QDIMACS(s);
    }

    @Override
    public Boolean apply(State... input) throws IllegalArgumentException, TimeoutException, IOException {
        Util.checkArguments(this, input);
        return solve(input[0], input[1]);
    }

    /**
     * @return the QDIMACS solver this algorithm solves with
     */
    public QDIMACS getInternalSolver() {
        return QSat;
    }

    @Override
    public int getArity() {
        return 2;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(
            TransitionSystem.Type.MTS,
            TransitionSystem.Type.DMTS,
            TransitionSystem.Type.BMTS,
            TransitionSystem.Type.PMTS
        );
    }

    @Override
    public String toString() {
        return "Modal Refinement (QSat)";
    }

    private Boolean solve(State refiningState, State abstractState) throws IOException, TimeoutException {
        this.refinement = refiningState.getContext();
        this.abstraction = abstractState.getContext();

        this.refinementFactory = new TransitionSystemLiteralFactory(this.refinement);
        this.abstractionFactory = new TransitionSystemLiteralFactory(this.abstraction);

        // create the prefixedTransitionLibrary from abstractionFactory
        this.prefixedTransitionLibrary = this.abstractionFactory.createPrefixedTransitionLibrary();

        // get the reachable state pairs
        this.modalRefinemenRelation = Util.getReachables(refiningState, abstractState);

        // get the state pairs in a 2D table
        this.relation = HashBasedTable.create();

        // One literal per candidate pair; the literal of the input pair is later forced true by
        // the formula.
        this.relationLibrary = new LiteralFactory<>(AbstractLiteralFactory.Domain.RELATION, this.modalRefinemenRelation);

        for (StatePair statePair : this.modalRefinemenRelation) {
            this.relation.put(statePair.get(1), statePair.get(2), statePair);
        }

        // start the prefixed transition library initialization process

        this.prefixedTransitionLibrary.startInitialization();

        // Order matters here. The prefixed library is created before startInitialization. Prefixed
        // literals are requested while createFormula builds the matching conditions and
        // obligations, between start and finish. The quantifier blocks are added only after
        // finishInitialization.
        TreeBoolean treeFormula = createFormula(this.relation.get(refiningState, abstractState));
        // Finish the prefixed transition library initialization process.

        this.prefixedTransitionLibrary.finishInitialization();

        // save the tree formula and quantify the transition literals
        QuantifiedBoolean quantifiedFormula = new QuantifiedBoolean(treeFormula);
        // Prefixed abstract transitions, relation literals and abstraction parameters are
        // existential. Refinement transitions and refinement parameters are universal. Changing a
        // quantifier changes the question asked. Each block goes in front of the earlier ones, so
        // the prefix reads: forall refinement parameters, exists abstraction parameters, exists
        // relation, forall refinement transitions, exists prefixed abstract transitions.
        quantifiedFormula.exists(this.prefixedTransitionLibrary.getLiteralRange());
        quantifiedFormula.forall(this.refinementFactory.transitionLibrary.getLiteralRange());
        quantifiedFormula.exists(this.relationLibrary.getLiteralRange());

        quantifiedFormula.exists(this.abstractionFactory.parameterLibrary.getLiteralRange());
        quantifiedFormula.forall(this.refinementFactory.parameterLibrary.getLiteralRange());

        // get truth value of formula with QSatSolver
        try {
            return this.QSat.solve(quantifiedFormula);
        } finally {
            // clear stuff from memory after solving, also when the solver fails, so literals
            // from this call are not reused by the next one.
            AbstractLiteralFactory.deinitializeAll();
        }
    }

    /**
     * A conjunction of the input pair's relation literal and one implication per candidate pair; a
     * pair whose literal the solver sets false makes its own implication true, so unneeded pairs
     * do not constrain the answer.
     */
    private TreeBoolean createFormula(StatePair entry) {
        ArrayList<TreeBoolean> clauses = new ArrayList<TreeBoolean>();
        clauses.add(relationLibrary.getLiteral(entry));
        // iterate over all statepairs in the relation
        for (StatePair st : this.modalRefinemenRelation) {
            clauses.add(this.createRelationClause(st));
        }
        return TreeBoolean.and(clauses);
    }

    /**
     * For a pair (s, t), builds a conjunction with one conjunct per transition of either state. A
     * present refinement transition s -a-> s' needs some prefixed abstract transition t -a-> t'
     * that is present, with (s', t') related; a present prefixed abstract transition needs the
     * converse. Example: if s has an a-transition and t has none, the conjunct is that
     * transition's literal negated, which forbids it.
     */
    private TreeBoolean createMatchingCondition(StatePair st) {
        State refiningState = st.get(1);
        State abstractState = st.get(2);

        List<TreeBoolean> con = new LinkedList<>();
        for (Transition sa : refiningState.getTransitions()) {
            String actionId = sa.getAction().getId();
            List<TreeBoolean> dis = new LinkedList<>();
            for (Transition ta : abstractState.getTransitions(actionId)) {
                // The abstract transition literal is keyed by the pair st, so different related
                // pairs can choose different abstract transitions.
                TreeBoolean tAtom = prefixedTransitionLibrary.getLiteral(st, ta);
                // Finds the successor pair among the candidates; its literal ties this step to the
                // relation on the targets.
                TreeBoolean rAtom = relationLibrary.getLiteral(relation.get(sa.getState(), ta.getState()));
                dis.add(tAtom.and(rAtom)) ;
            }
            TreeBoolean tAtom = refinementFactory.transitionLibrary.getLiteral(sa);
            if (!dis.isEmpty()) {
                con.add(tAtom.implies(TreeBoolean.or(dis)));
            } else {
                con.add(tAtom.not());
            }
        }

        // Mirror direction: abstract transitions are matched against the refinement's plain
        // transition literals, which carry no pair prefix.
        for (Transition ta : abstractState.getTransitions()) {
            String actionId = ta.getAction().getId();
            List<TreeBoolean> dis = new LinkedList<>();
            for (Transition sa : refiningState.getTransitions(actionId)) {
                    TreeBoolean tAtom = refinementFactory.transitionLibrary.getLiteral(sa);
                    TreeBoolean rAtom = relationLibrary.getLiteral(relation.get(sa.getState(), ta.getState()));
                    dis.add(tAtom.and(rAtom));
            }
            TreeBoolean tAtom = prefixedTransitionLibrary.getLiteral(st, ta);
            if (!dis.isEmpty()) {
                con.add(tAtom.implies(TreeBoolean.or(dis)));
            } else {
                con.add(tAtom.not());
            }
        }
        return TreeBoolean.and(con);
    }

    /**
     * Yields R(s, t) implies condition, so the condition is enforced only for pairs whose relation
     * literal is true.
     */
    private TreeBoolean createRelationClause(StatePair st) {
        TreeBoolean relationCondition = createRelationCondition(st);
        TreeBoolean clause = relationLibrary.getLiteral(st).implies(relationCondition);
        return clause;
    }

    private TreeBoolean createRelationCondition(StatePair st) {
        // Both obligations are cloned before use, so the factories' stored formulas are not the
        // objects combined into this clause. The abstract one is passed through prefix with this
        // pair, matching the pair-keyed literals that getLiteral(st, ...) uses in the matching
        // condition.
        TreeBoolean obligationLeft = refinementFactory.obligations.get(st.get(1)).clone();
        TreeBoolean obligationRight = prefixedTransitionLibrary.prefix(st, abstractionFactory.obligations.get(st.get(2)).clone());
        TreeBoolean matchingCondition = createMatchingCondition(st);

        // When the refining state's obligation holds, the prefixed abstract obligation and the
        // matching condition must both hold; when it does not hold, the pair imposes nothing.
        TreeBoolean condition = obligationLeft.implies(obligationRight.and(matchingCondition));
        return condition;
    }

}
