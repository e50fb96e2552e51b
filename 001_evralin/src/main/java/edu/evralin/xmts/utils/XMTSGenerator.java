package edu.evralin.xmts.utils;

import com.google.common.collect.Sets;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.SimplifyVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

/**
 * Generates random transition systems.
 *
 *
 */
public class XMTSGenerator {

	/**
	 * Configuration for transition system generation
	 */
	
	public static class XMTSGeneratorConfiguration {			
		/** type of system to generate */
		public TransitionSystem.Type type;
		/** number of parameters to use */
		public int parameters;
		/** number of actions to use */
		public int actions;
		/** number of interface nodes in each cluster (at least 1) */	
		public int clusterInterfaceNodes;
		/** node degrees to check in a cluster*/		
		public int clusterNodeDegree;
		/** cluster size to use */	
		public int clusterSize;
		/** node degrees to check in the system*/	
		public int systemNodeDegree;
		/** system size to use */		
		public int systemSize;
		/** do not have multiple similarly labeled transitions
		 *	--> only one transition per action from one state */	
		public boolean deterministic;
	}

	/** Source of randomness for the transition system structure */
	private final Random structureRandomness = new Random();
	/** Source of randomness for the transition system obligations */
	private final Random obligationRandomness = new Random();

	/**
	 * Generates the structure for a transition system
	 * 
	 * TODO: this method uses a lot of ugly calls like transitionSystem.states.create
	 * is this okay or should we find a clean workaround?
	 * 
	 * @param xmts	the transition system to be generated
	 */
	private void generateStructure (TransitionSystem xmts, XMTSGeneratorConfiguration conf) {

		// create parameters
		for (int i = 0; i < conf.parameters; i++)
			xmts.parameters.create();

		// create actions
		for (int i = 0; i < conf.actions; i++)
			xmts.actions.create();

		// create clusters and remember their interface nodes
		Set<State> interfaceNodes = new HashSet<State>(conf.systemSize * conf.clusterInterfaceNodes);
		// Each cluster contributes only its root plus up to clusterInterfaceNodes - 1 further
		// nodes. Only these become endpoints when clusters are joined, so every other node is
		// reached through its cluster's interface nodes.
		for (int i = 0; i < conf.systemSize; i++)
			interfaceNodes.addAll(generateCluster(xmts, conf));

		// join cluster
		State root = generateStructure(interfaceNodes, conf.systemNodeDegree, conf.deterministic);

		//Set initial state
		xmts.setInitialState(root);
	} 

	/**
	 * Generates randomized obligations for the given transition system
	 */
	private void generateObligation (TransitionSystem xmts, XMTSGeneratorConfiguration conf) {
		Iterator<State> iter = xmts.states.getElements().iterator();
		while( iter.hasNext() ) {
			State state = iter.next();
			
			// Draws from 0 up to the transition count inclusive. The +1 keeps the bound positive
			// for a state without transitions, which then always draws 0.
			int stateOutDegree = obligationRandomness.nextInt( state.getTransitions().size() + 1 );
			
			switch ( conf.type ){
			case BMTS:
			case PMTS:
				// BMTS and PMTS share the generic formula generator.
				state.setObligation( generateGenericObligation(xmts, state) ); break;
			case DMTS:
				Collection<Collection<Transition>> disjuncts = new LinkedList<Collection<Transition>>();
				// Five draws, each a random subset of at most half the drawn degree. For example,
				// degree 5 gives subsets of at most 2 (5/2 by integer division). Empty subsets are
				// dropped, so a degree below 2 leaves no disjuncts.
				for( int i = 0; i < 5 ; i++){
					Collection<Transition> must = RandomUtil.randomSubList(obligationRandomness, state.getTransitions(), stateOutDegree /2);
					if( !must.isEmpty() )	disjuncts.add( must );					
				}			
				state.setDisjunctiveMustObligation( disjuncts ); break;
			case MTS:
				// The must set has exactly stateOutDegree transitions, and it is empty when 0 was
				// drawn.
				Collection<Transition> must = RandomUtil.randomSubList(obligationRandomness, state.getTransitions(), stateOutDegree );
				state.setMustObligation( must ); break;
			// Every other type gets setAllObligation.
			default:	state.setAllObligation(); break;			
			}						
		}
	}

	/**
	 * Generates a randomized obligation formula for the given state
	 * with the transitions and parameters within its context.
	 * Note that the type of system is completely ignored.
	 * 
	 */
	private Formula generateGenericObligation(TransitionSystem xmts, State state) {
		// The deque holds TRUE plus the chosen atoms. Each round takes formulas from the front and
		// appends the combination at the back until one formula remains.
		Deque<Formula> formula = new LinkedList<Formula>();
		formula.add( Formula.TRUE );
		int stateOutDegree = obligationRandomness.nextInt( state.getTransitions().size() + 1 );
		for( Transition t : RandomUtil.randomSubList(obligationRandomness, state.getTransitions(), stateOutDegree ) )
			formula.add( new Formula.Atom< Transition >(t) );
		// Zero to two parameters, or fewer if the system has fewer.
		int numParameters = obligationRandomness.nextInt( 3 );
		for( Parameter p : RandomUtil.randomSubList(obligationRandomness, xmts.parameters.getElements(), numParameters ) )
			formula.add( new Formula.Atom< Parameter >(p) );
		
		// Inside the loop the deque holds at least two formulas, so the two removeFirst calls for
		// implication and equivalence never run on an empty deque.
		while( formula.size() > 1 ) {
			int type = obligationRandomness.nextInt( 5 );
			int numElements;
			Set<Formula> arguments = new HashSet<Formula>();
			switch ( type ){
			case 0: //and
				// Draws 0 to size-1, so at least one formula stays behind. With a draw of 0, an
				// and over no arguments is appended and the deque grows by one.
				numElements = obligationRandomness.nextInt( formula.size() );
				while( numElements > 0 ) {
					arguments.add( formula.removeFirst() );
					numElements--;
				}
				formula.addLast( Formula.and(arguments) ); break;
			case 1: //or
				numElements = obligationRandomness.nextInt( formula.size() );
				while( numElements > 0 ) {
					arguments.add( formula.removeFirst() );
					numElements--;
				}
				formula.addLast( Formula.or(arguments) ); break;
			case 2: //not
				// Negation keeps the size and only moves the front formula to the back.
				formula.addLast( formula.removeFirst().not() ); break;
			case 3: //implication
				formula.addLast( formula.removeFirst().implies(formula.removeFirst()) ); break;			
			case 4: //equivalenz
				formula.addLast( formula.removeFirst().iff(formula.removeFirst()) ); break;
			default: break;
			}			
		}
		/* The random construction produces redundant negations and constants,
		 * so the remaining formula is simplified before it is returned.
		 */
		return formula.removeFirst().accept(new SimplifyVisitor());
	}

	/**
	 * Generates a strongly connected cluster with interfacenodes
	 * 
	 * @returns the cluster nodes together with its interfacenodes
	 */
	private Set<State> generateCluster (TransitionSystem xmts, XMTSGeneratorConfiguration conf){

		// create cluster
		Set<State> nodes = new HashSet<State>(conf.clusterSize);
		// The size is only a capacity hint.
		Set<State> interfaces = new HashSet<State>(conf.clusterInterfaceNodes);
		for (int i = 0; i < conf.clusterSize; i++)
			nodes.add(xmts.states.create());

		// generate structure, remove root from nodes
		State root = generateStructure(nodes, conf.clusterNodeDegree, conf.deterministic);
		// The root is taken out so the random choice below cannot pick it a second time.
		nodes.remove(root);

		// choose interfacenodes
		interfaces.add(root);
		// With clusterInterfaceNodes 1, only the root is an interface node. A value of 3 gives the
		// root plus 2 random others, or fewer if the cluster is smaller.
		interfaces.addAll(RandomUtil.randomSubList( structureRandomness, nodes, conf.clusterInterfaceNodes - 1));

		// return
		return interfaces;

	}

	/** 
	 * Generates a structure in which each node has at least the given degree of outgoing transitions
	 * 
	 * @param nodes	the cluster nodes 
	 * @param degree the number of outgoing transitions per node
	 * @returns the root node of the generated structure
	 */
	private State generateStructure(Set<State> nodes, int degree, boolean deterministic) {
		Deque<State> waiting = new LinkedList<State>();
		Deque<State> todo = new LinkedList<State>( nodes );

		// output queue algorithm
		State root = todo.removeFirst();
		waiting.addLast(root);
		while( !waiting.isEmpty() )
		{
			State current = waiting.removeFirst();
			for ( int i = 0; i < degree - 1 && !todo.isEmpty(); i++ )			
			{
				State successor = todo.removeFirst();					
				// A singleton target set forces the edge to successor.
				generateTransition(current, Collections.singleton(successor), deterministic );
				waiting.addLast(successor);
			}
		}
		//ensure that all states reach degree i.e. some extra cycles can be introduced, as long as
		//an unused action (deterministic) or an unused action and target pair is left
		for(State node : nodes) {
			int actions = node.getContext().actions.getElements().size();
			while( node.getTransitions().size() < degree && ( deterministic ? node.getActions().size() < actions
					: node.getTransitions().stream().filter( t -> nodes.contains( t.getState() ) ).count() < (long) actions * nodes.size() ) )
				generateTransition(node, nodes, deterministic );
		}

		return root;
	}

	/**
	 * Generates randomly a transition, chosen with random equally distributed action and random target node
	 * 
	 * @param node	The source of the transition
	 * @param xmtsNodes a Set of all possible nodes for the target 
	 */
	private void generateTransition (State node, Set<State> xmtsNodes, boolean deterministic) {
		/* Note that the behaviour depends on the amount of possible actions per state */
		for ( int i = 0; i < 5 ; i++){		 
			// Up to five tries. A try fails when the node already has a transition with the same
			// action to the same target, and after five failures nothing is added.
			State current;
			// Skipping the draw for a single target leaves structureRandomness unconsumed.
			// Changing this alters every system generated from a given seed.
			if ( xmtsNodes.size() == 1)	current = xmtsNodes.iterator().next();
			else current = RandomUtil.randomElement( structureRandomness, xmtsNodes );

			Action a;
			if ( !deterministic )	a = RandomUtil.randomElement( structureRandomness, node.getContext().actions.getElements() );
			else
			{	
				// In deterministic mode only actions not yet used by this node qualify. Once all
				// are used, no transition is added.
				Set<Action> difference = Sets.difference( new HashSet<Action>( (node.getContext().actions.getElements()) ),
						new HashSet<Action>( node.getActions() ) ); 
				if ( difference.size() == 0 )	return; 
				else if ( difference.size() == 1 )	a = difference.iterator().next();
				else a = RandomUtil.randomElement( structureRandomness, difference );
			}

			if( node.getTransition(a, current) == null  ){
				node.createTransition(a, current); return;
			}
		}
	}


	/**
	 * Generates a random Transition System using the given seed for generating the structure
	 * and the seed+1 for generating the obligations
	 * 
	 * @param conf Configuration for the generator to know the config of the system.
	 * @param seed
	 * @return a TransitionSystem
	 */
	public TransitionSystem generate(XMTSGeneratorConfiguration conf, long seed) {
		// For example, seed 42 uses 42 for the structure and 43 for the obligations.
		return generate(conf, seed, seed + 1);
	}

	public TransitionSystem generate (XMTSGeneratorConfiguration conf,
			long structureSeed, long obligationSeed) {
		// Both sources are reseeded on each call, so the draw sequences depend only on the two
		// seeds, not on earlier calls.
		structureRandomness.setSeed( structureSeed );
		obligationRandomness.setSeed( obligationSeed );

		// The name records both seeds, e.g. "random_42_43".
		TransitionSystem xmts = new TransitionSystem("random_" + structureSeed + "_" + obligationSeed);
		xmts.setType( conf.type );		
		// The structure comes first because obligations pick among the transitions it creates.
		generateStructure(xmts, conf);
		generateObligation(xmts, conf );

		return xmts;
	}

}
