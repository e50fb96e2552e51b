/*
 * The XMTS text format, read by XMTSReader.
 */
grammar xmts;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

tokens {
	TRANSITION_ATOM;
	PARAMETER_ATOM;
	CONTROLLABLE;
	UNCONTROLLABLE;
	FORMULA;
	NEGATION;
	SUBFORMULA;
	TRANSITION;
	SYSTEMS;
}

@header {
package edu.evralin.xmts.utils;
}

// Syntax errors end the parse: XMTSReader turns them into MalformedInputException.
@members {
protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
	throw new MismatchedTokenException(ttype, input);
}

public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
	throw e;
}
}

@rulecatch {
catch (RecognitionException e) {
	throw e;
}
}

@lexer::header {
package edu.evralin.xmts.utils;
}

xmts_list
	: xmts+ EOF -> ^(SYSTEMS xmts+)
	;

// The root has the type of the system and the system id as text.
xmts
	: t=(MTS | DMTS | BMTS | MTSD | MTSD_DPS | PMTS) ID LBRACK system_property* RBRACK
		{ $t.setText($ID.text); } -> ^($t system_property*)
	;

system_property
	: LABEL STRING -> LABEL[$STRING]
	| INITIAL_STATE ID -> INITIAL_STATE[$ID]
	| ACTION ID (LBRACK action_property* RBRACK)? -> ^(ACTION[$ID] action_property*)
	| PARAMETER ID (LBRACK parameter_property* RBRACK)? -> ^(PARAMETER[$ID] parameter_property*)
	| STATE ID (LBRACK state_property* RBRACK)? -> ^(STATE[$ID] state_property*)
	;

action_property
	: LABEL STRING -> LABEL[$STRING]
	| RUNNING_COST INT -> RUNNING_COST[$INT]
	| REQUIREMENT formula -> ^(REQUIREMENT formula)
	;

parameter_property
	: LABEL STRING -> LABEL[$STRING]
	| INVESTMENT_COST INT -> INVESTMENT_COST[$INT]
	;

state_property
	: LABEL STRING -> LABEL[$STRING]
	| OBLIGATION ALL -> ^(OBLIGATION ALL)
	| OBLIGATION formula -> ^(OBLIGATION formula)
	| POSITION LPAREN x=INT COMMA y=INT RPAREN -> ^(POSITION $x $y)
	| a=ID IMPLIES s=ID (LBRACK transition_property* RBRACK)? -> ^(TRANSITION $a $s transition_property*)
	;

transition_property
	: LABEL STRING -> LABEL[$STRING]
	| DURATION LPAREN l=INT COMMA u=INT RPAREN -> ^(CONTROLLABLE $l $u)
	| DURATION LBRACK l=INT COMMA u=INT RBRACK -> ^(UNCONTROLLABLE $l $u)
	;

// A formula read on its own (XMTSReader.readFormula) ends the input.
formula_input
	: formula EOF -> formula
	;

// The first unit, one operator, then the other units.
formula
	: formula_body -> ^(FORMULA formula_body)
	;

formula_body
	: unit (AND unit (AND! unit)* | OR unit (OR! unit)* | IMPLIES unit | IFF unit)?
	;

unit
	: BOOL
	| NOT unit -> ^(NEGATION unit)
	| LPAREN formula RPAREN -> ^(SUBFORMULA formula)
	| a=ID DOT s=ID -> ^(TRANSITION_ATOM $a $s)
	| ID -> PARAMETER_ATOM[$ID]
	;

MTS : 'mts' ;
DMTS : 'dmts' ;
BMTS : 'bmts' ;
MTSD : 'mtsd' ;
MTSD_DPS : 'mtsd+dps' ;
PMTS : 'pmts' ;
LABEL : 'label' ;
INITIAL_STATE : 'initial_state' ;
ACTION : 'action' ;
PARAMETER : 'parameter' ;
STATE : 'state' ;
RUNNING_COST : 'running_cost' ;
REQUIREMENT : 'requirement' ;
INVESTMENT_COST : 'investment_cost' ;
OBLIGATION : 'obligation' ;
POSITION : 'position' ;
DURATION : 'duration' ;
ALL : 'all' ;
BOOL : 'true' | 'false' ;
AND : '&' ;
OR : '|' ;
IMPLIES : '->' ;
IFF : '<->' ;
NOT : '!' ;
DOT : '.' ;
COMMA : ',' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACK : '[' ;
RBRACK : ']' ;
ID : LETTER (LETTER | '_' | DIGIT)* ;
INT : '-'? DIGIT+ ;
fragment LETTER : 'a'..'z' | 'A'..'Z' ;
fragment DIGIT : '0'..'9' ;
STRING : '"' ~'"'* '"' ;
WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
