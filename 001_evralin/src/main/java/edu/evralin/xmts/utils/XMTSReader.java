package edu.evralin.xmts.utils;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

/**
 * A parser for XMTS represented in *.xmts files.
 * 
 * TODO: handle input more gracefully?
 * 
 * 
 */
public class XMTSReader implements TransitionSystemReader {

	/**
	 * Signals some anomaly with input read by the parser.
	 *  
	 */
	public static class MalformedInputException extends Exception {

		private static final long serialVersionUID = -349103923181242025L;

		public MalformedInputException (String string) {
			super(string);
		}

	}

	private static Logger logger = Logger.getLogger(XMTSReader.class.getName());	
	/** 
	 * Throws an exception and logs the given token type.
	 * 
	 */
	private static void handleIllegalCommonTree(CommonTree token) throws MalformedInputException {
		// The warning is logged before throwing, so the offending token is recorded even if a
		// caller swallows the exception.
		logger.warning("Illegal xmts token: " + token.getType() + " " + token.getText());
		throw new MalformedInputException( "Illegal xmts token: " + token.getType() + " " + token.getText() );
	}


	//// only used in walking the input

	/** Contains (for now) the transition system being read. */	
	private TransitionSystem transitionSystem;
	/** Since transitions may reference forward we need a queue for postponed initialisation */
	private Deque< Map.Entry<Object, List<?> > > initQueue = new LinkedList< Map.Entry<Object, List<?> > >();
	/** Stores the suggested initial state from the input. */	
	private String initialState;

	/**
	 * Walks the (sub)tree of properties and calls initialisation
	 * methods whenever needed.
	 * TODO: hand on standby for unknown stuff
	 * 
	 */
	private void initialise(Action action, CommonTree token) throws MalformedInputException {
		switch ( token.getType() ){		
		case xmtsParser.LABEL:	// label string
			// Drops the first and last character, e.g. "\"a\"" becomes a. Text shorter than two
			// characters makes substring throw.
			action.setLabel( token.getText().substring(1, token.getText().length()-1) );	// strip quotes
			break;
		case xmtsParser.RUNNING_COST:	// running costs
			// Non-numeric text throws NumberFormatException rather than MalformedInputException.
			action.setRunningCost(new Integer(token.getText()));
			break;
		case xmtsParser.REQUIREMENT:	// requirement formula
			// No state context is passed, so only formulas without transition atoms can be read
			// here.
			action.setRequirement( parseFormula( (CommonTree)token.getChild(0), null )  );
			break;
		default: handleIllegalCommonTree(token);
		}
	}
	private void initialise(Parameter parameter, CommonTree token) throws MalformedInputException {
		switch ( token.getType() ){
		case xmtsParser.LABEL:	// label string
			parameter.setLabel( token.getText().substring(1, token.getText().length()-1) );	// strip quotes
			break;
		case xmtsParser.INVESTMENT_COST:	// investment costs
			parameter.setInvestmentCost(new Integer(token.getText()));
			break;
		default: handleIllegalCommonTree(token);
		}
	}
	private void initialise(State state, CommonTree token) throws MalformedInputException {
		switch ( token.getType() ){
		case xmtsParser.FORMULA:	// obligation formula
			// The token itself is the formula node. parseFormula checks its type.
			state.setObligation(parseFormula(token, state));
			break;
		case xmtsParser.LABEL:	// label string
			state.setLabel( token.getText().substring(1, token.getText().length()-1) );	// strip quotes
			break;
		case xmtsParser.TRANSITION:	// outgoing transition
			// The target may be declared later in the input. This works because state properties
			// run only after every state has been created.
			Action action = transitionSystem.actions.lookup(((CommonTree)token.getChild(0)).getText());
			State target = transitionSystem.states.lookup(((CommonTree)token.getChild(1)).getText());
			Transition transition = state.createTransition(action, target);
			// The third child is optional and is applied as a single transition property.
			if( token.getChild(2) != null )
				initialise(transition, (CommonTree)token.getChild(2) );
			break;
		case xmtsParser.POSITION:	// position
			int X = Integer.parseInt(((CommonTree)token.getChild(0)).getText());
			int Y = Integer.parseInt(((CommonTree)token.getChild(1)).getText());
			state.setPosition(X,Y);
			break;

			// generate obligation
		case xmtsParser.ALL:
			state.setAllObligation(); break;
			
		case xmtsParser.OBLIGATION:
			// The child is queued again and handled as a state property only after every entry
			// already queued. It therefore sees all transitions those entries create.
			postponeInitialisation(state, token.getChild(0));
			break;

		default: handleIllegalCommonTree(token);
		}
	}
	private void initialise(Transition transition, CommonTree token) throws MalformedInputException {
		switch ( token.getType() ){
		case xmtsParser.LABEL:	// label string
			transition.setLabel( token.getText().substring(1, token.getText().length()-1) );	// strip quotes
			break;
		case xmtsParser.CONTROLLABLE:	// controllable duration
			// The lower bound comes from child 0 and the upper from child 1. Their order is not
			// checked here.
			int lowerBound = Integer.parseInt(((CommonTree)token.getChild(0)).getText());
			int upperBound = Integer.parseInt(((CommonTree)token.getChild(1)).getText());
			transition.setDuration(Transition.Duration.Type.CONTROLLABLE, lowerBound, upperBound);
			break;
		case xmtsParser.UNCONTROLLABLE:	// uncontrollable duration
			lowerBound = Integer.parseInt(((CommonTree)token.getChild(0)).getText());
			upperBound = Integer.parseInt(((CommonTree)token.getChild(1)).getText());
			transition.setDuration(Transition.Duration.Type.UNCONTROLLABLE, lowerBound, upperBound);
			break;
		default: handleIllegalCommonTree(token);
		}
	}
	/**
	 * 
	 * TODO: if some of the inner structure is postponed shouldn't it return immediately?
	 * TODO: Does postponeInitialisation have implications if called on a TransitionSystem? i.e.
	 * is there a deeper structure that should be postponed after all objects are created?
	 * 
	 * @param xmts
	 * @param token
	 * @throws MalformedInputException
	 */
	private void initialise(TransitionSystem xmts, CommonTree token) throws MalformedInputException {

		//check node type
		switch ( token.getType() ){
		case xmtsParser.LABEL:	// label string
			xmts.setLabel( token.getText().substring(1, token.getText().length()-1) );	// strip quotes
			break;

		case xmtsParser.ACTION:	// action id
			// Actions and parameters are initialised at once, so anything their properties look up
			// must be declared earlier in the input.
			Action a = xmts.actions.create(token.getText());
			initialise(a, token.getChildren());
			break;
		case xmtsParser.PARAMETER:	// parameter id
			Parameter p = xmts.parameters.create(token.getText());
			initialise(p, token.getChildren());
			break;
		case xmtsParser.STATE:	// state id
			State s = xmts.states.create(token.getText());
			// States are created now, but their properties are queued so transitions can name
			// states declared further down.
			postponeInitialisation(s, token.getChildren());
			break;
		case xmtsParser.INITIAL_STATE:	// initial state
			// Kept as id text and resolved only after all states exist.
			initialState = token.getText();
			break;
		default: handleIllegalCommonTree(token);
		}
	}

	/**
	 * TODO: should perhaps be unified with the other initialise's to handle unknown
	 * tokens better i.e. not really unknown but some higher level ones
	 * 
	 * TODO: logging as in other initialise's should be inserted
	 */
	private <T> void initialise(T object, List<?> tree) throws MalformedInputException {
		// A node without children has no properties.
		if( tree == null )	return; 
		// The manual dispatch is needed because T is Object at runtime and overloads are chosen at
		// compile time.
		for( Object child : tree ) {
			if( child == null ) {
				logger.info("Skipping null property for " + object);
				continue;
			}
			// manually dispatch super types
			if( object instanceof TransitionSystem )
				initialise((TransitionSystem) object, (CommonTree)child);
			else if( object instanceof Parameter )
				initialise((Parameter) object, (CommonTree)child);
			else if( object instanceof Action )
				initialise((Action) object, (CommonTree)child);
			else if( object instanceof State )
				initialise((State) object, (CommonTree)child);
			else if( object instanceof Transition )
				initialise((Transition) object, (CommonTree)child);
			else logger.info("Unknown object in initialise " + object);
		}
	}

	private Formula parseFormula( CommonTree formula, State context) throws MalformedInputException{
		// Only a FORMULA node is accepted as a formula root.
		if( formula.getType() != xmtsParser.FORMULA )
			handleIllegalCommonTree(formula);
		// A formula can be defined as single "unit". Return this unit.
		else if( formula.getChildCount() == 1 )
			return parseUnit((CommonTree) formula.getChild(0), context);
		else{							// Dealing with "units" connected by logical operators.
			List<CommonTree> units = new LinkedList<CommonTree>();
		
			// The copy lets remove(1) run without altering the tree's own child list.
			units.addAll( (List<CommonTree>)formula.getChildren() );
			// Child 1 is the operator. After removing it, the two sides of an implication or
			// equivalence are at index 0 and 1.
			switch( units.remove(1).getType() ){ // Remove middle element to simplify further handling of "units"			
			case xmtsParser.AND:		return Formula.and( parseUnit(units, context) );	// and
			case xmtsParser.OR:	return Formula.or( parseUnit(units, context) );	// or
			case xmtsParser.IMPLIES:	return new Formula.Implication( parseUnit(units.get(0), context), parseUnit(units.get(1), context) );
			case xmtsParser.IFF:	return new Formula.Equivalence( parseUnit(units.get(0), context), parseUnit(units.get(1), context) );
			
			default: handleIllegalCommonTree(formula);
			}					
		}	
		// only reached after handleIllegalCommonTree, which always throws
		return null;
	}
	private Collection<Formula> parseUnit( Collection<CommonTree> units, State context) throws MalformedInputException{
		Collection<Formula> out = new LinkedList<Formula>();
		// Iterate over list, adding parsed "units" to the new list.
		for( CommonTree t : units ) {
			out.add( parseUnit( t, context) );
		}
		return out;
	}
	private Formula parseUnit(CommonTree unit, State context) throws MalformedInputException {
		switch( unit.getType() ){				
			case xmtsParser.BOOL:		// boolean constant
				// Any text other than "true" (ignoring case) yields FALSE.
				return Boolean.parseBoolean(unit.getText()) ? Formula.TRUE : Formula.FALSE;
			case xmtsParser.NEGATION:	return parseUnit( (CommonTree)unit.getChild(0), context ).not();	// negation
				// Subformula
			case xmtsParser.SUBFORMULA:	return parseFormula( (CommonTree)unit.getChild(0), context );
				// Actual creation of formula based on ids.
			case xmtsParser.TRANSITION_ATOM:		// transition
				Action a = transitionSystem.actions.lookup(unit.getChild(0).getText());
				State t = transitionSystem.states.lookup(unit.getChild(1).getText());
				// Resolved against the context state, so context must be non-null and hold a
				// transition with this action and target.
				return new Formula.Atom<Transition>(context.getTransition(a,t));
			case xmtsParser.PARAMETER_ATOM:	// parameter
				Parameter p = transitionSystem.parameters.lookup(unit.getText());
				return new Formula.Atom<Parameter>( p );
			default: handleIllegalCommonTree(unit);				
		}
		// Reached only after handleIllegalCommonTree, which always throws.
		return null;
	}

	/**
	 * Initialise any details from the tree with every iteration from 
	 * somewhere inside the initialise(SUBTYPE,...) methods.
	 * 
	 * @param object
	 * @param tree
	 */
	private void postponeInitialisation(Object object, List<?> tree) {
		initQueue.addLast( new AbstractMap.SimpleEntry< Object, List<?> > (object, tree) );
	}

	/** As above but will convert the secont elem to a list... */
	private void postponeInitialisation(Object object, Object tree) {
		// The single token is wrapped so it goes through the same list-based initialise.
		initQueue.addLast( new AbstractMap.SimpleEntry< Object, List<?> > (object, Collections.singletonList(tree) ) );
	}

	/** 
	 * Fill in any postponed details about nodes.
	 * Every member of the queue is a map entry.
	 */
	private void resumeInitialisation() throws MalformedInputException {
		// Runs until the queue is empty rather than over a snapshot, so entries added while
		// resuming are processed too.
		while( !initQueue.isEmpty() ) {
			Map.Entry<Object, List<?>> e = initQueue.removeFirst();
			initialise(e.getKey(), e.getValue());
		}
	}

	/**
	 * @param xmts The input tree with root xmts node.
	 * @return The proper transition system object.
	 * @throws MalformedInputException 
	 */
	private TransitionSystem walkInput(CommonTree xmts) throws MalformedInputException {

		// setup
		initialState = null;
		// Fresh per call, so each system in a list starts with its own queue and initial state.
		initQueue = new LinkedList< Map.Entry<Object,List<?>> > ();
		transitionSystem = new TransitionSystem(xmts.getText());
		// deal with xmts type
		switch ( xmts.getType() ){ //TODO keep the type structure uptodate
		case xmtsParser.MTS: transitionSystem.setType(TransitionSystem.Type.MTS); break;
		case xmtsParser.DMTS: transitionSystem.setType(TransitionSystem.Type.DMTS); break;
		case xmtsParser.BMTS: transitionSystem.setType(TransitionSystem.Type.BMTS); break;
		case xmtsParser.MTSD: transitionSystem.setType(TransitionSystem.Type.MTSD); break;
		case xmtsParser.MTSD_DPS: transitionSystem.setType(TransitionSystem.Type.MTSD_DPS); break;
		case xmtsParser.PMTS: transitionSystem.setType(TransitionSystem.Type.PMTS); break;
		default: handleIllegalCommonTree(xmts);
		}
		
		// general properties of xmts
		initialise(transitionSystem, xmts.getChildren() );
		// postponed stuff
		resumeInitialisation();

		//Keep track of initial State
		if(initialState != null)
		transitionSystem.setInitialState(transitionSystem.states.lookup(initialState));
		
		// reset
		TransitionSystem out = transitionSystem;
		// Cleared so the reader keeps no reference to the result, and readFormula can set the
		// field again for its own call.
		transitionSystem = null;
		initialState = null;
		initQueue = null;
		return out;
	}

	/**
	 * Creates a parser for the given input stream.
	 * @param input The character stream that is to be parsed.
	 * @return The parser.
	 */
	private static xmtsParser createParser(CharStream input){
		xmtsLexer lex = new xmtsLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lex);
		xmtsParser parser = new xmtsParser(tokens);
		return parser;
	}
	/**
	 * Create a proper transition system from the given character stream.
	 * @param input
	 * @return Transition System
	 * @throws MalformedInputException
	 */
	private TransitionSystem read(CharStream input) throws MalformedInputException {
		try {
			xmtsParser.xmts_return xmts = createParser(input).xmts();
			CommonTree tree = (CommonTree)xmts.getTree();
			return walkInput(tree);
		} catch (RecognitionException e) {
			throw new MalformedInputException(e.getMessage());
		}
	}
	/**
	 * Create a proper transition system from the given file.
	 * @throws IOException 
	 */
	@Override
	public TransitionSystem read(File f) throws IOException, MalformedInputException {
		return read( new ANTLRFileStream( f.getAbsolutePath() ));
	}
	/**
	 * Create a proper transition system from the given input stream.
	 * @throws IOException 
	 */
	@Override
	public TransitionSystem read(InputStream i) throws IOException, MalformedInputException {
		return read( new ANTLRInputStream( i ));
	}
	/**
	 * Create a proper transition system from the given reader.
	 * @throws IOException 
	 */
	@Override
	public TransitionSystem read(Reader r) throws IOException, MalformedInputException {
		return read( new ANTLRReaderStream( r ));
	}
	/**
	 * Create a proper transition system from the given string.
	 */
	@Override
	public TransitionSystem read(String s) throws MalformedInputException {
		return read( new ANTLRStringStream( s ));
	}

	/**
	 * Parses a list of xmts represented by the given character stream.
	 * @param input
	 * @return
	 * @throws MalformedInputException 
	 */
	private List<TransitionSystem> readList(CharStream input) throws MalformedInputException {
		List<TransitionSystem> out = new LinkedList<TransitionSystem>();
		try {
			xmtsParser.xmts_list_return xmts_l = createParser(input).xmts_list();
			CommonTree t = (CommonTree)xmts_l.getTree();			
			// Each child of the list root is one system, and walkInput resets the per-system
			// fields each time.
			for( Object o : t.getChildren() )
				out.add(walkInput( (CommonTree) o));		
		} catch (RecognitionException e) {
			throw new MalformedInputException(e.getMessage());
		}
		return out;
	}
	/**
	 * Receives a string containing a list of transition systems and	
	 * parses this list.
	 * @throws MalformedInputException 
	 */
	public List<TransitionSystem> readList(String s) throws MalformedInputException {
		return readList( new ANTLRStringStream( s ));
	}
	/**
	 * Receives an InputStream containing a list of transition systems and	
	 * parses this list.
	 */
	public List<TransitionSystem> readList(InputStream i) throws IOException, MalformedInputException {
		return readList( new ANTLRInputStream( i ));
	}
	/**
	 * Receives a Reader containing a list of transition systems and	
	 * parses this list.
	 */
	public List<TransitionSystem> readList(Reader r) throws IOException, MalformedInputException {
		return readList( new ANTLRReaderStream( r ));
	}

	/**
	 * Reads in a formula from character stream for a certain transition system.
	 * @param content Character stream that contains the string representation of the formula.
	 * @return The formula.
	 * @throws MalformedInputException
	 */
	private Formula readFormula(State context, CharStream content) throws MalformedInputException {
		try {
			// SET CONTEXT OF XMTS SO OBLIGATIONS ARE ABLE TO LOOKUP RELATIONS
			transitionSystem = context.getContext();
			xmtsParser.formula_input_return formula = createParser(content).formula_input();			
			CommonTree tree = (CommonTree)formula.getTree();
			// WALK INPUT
			Formula out = parseFormula(tree, context);
			// Cleared after a successful parse only.
			transitionSystem = null;
			return out;
		} catch (RecognitionException e) {
			throw new MalformedInputException(e.getMessage());
		}
	}
	/**
	 * Reads in a formula for the given state from the given file.
	 * @throws IOException 
	 */
	public Formula readFormula(State context, File f) throws IOException, MalformedInputException {
		return readFormula(context, new ANTLRFileStream( f.getAbsolutePath() ));
	}
	/**
	 * Reads in a formula for the given state from the given input stream.
	 * @throws IOException 
	 */
	public Formula readFormula(State context, InputStream i) throws IOException, MalformedInputException {
		return readFormula(context, new ANTLRInputStream( i ));
	}
	/**
	 * Reads in a formula for the given state from the given reader.
	 * @throws IOException 
	 */
	public Formula readFormula(State context, Reader r) throws IOException, MalformedInputException {
		return readFormula(context, new ANTLRReaderStream( r ));
	}
	/**
	 * Reads in a formula for the given state from the given string.
	 */
	public Formula readFormula(State context, String s) throws MalformedInputException {
		return readFormula(context, new ANTLRStringStream( s ));
	}

}
