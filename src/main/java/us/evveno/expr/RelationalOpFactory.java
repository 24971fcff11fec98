/*
 * Maps a relational token to its relation node by comparing it by identity against the TokenTable
 * constants for equals, greater, greater-or-equal, less, less-or-equal and not-equal.
 */
package us.evveno.expr;

import us.evveno.function.Expression;
import us.evveno.parser.Token;
import us.evveno.parser.TokenTable;

public class RelationalOpFactory {

	public static RelationalOp create(Token token, Expression left, Expression right) throws CalcException {
		if (token == TokenTable.EQUALS) {
			return new EqualityRelation(left, right);
		} else if (token == TokenTable.GREATER) {
			return new GreaterThan(left, right);
		} else if (token == TokenTable.GREATER_EQUAL) {
			return new GreaterOrEqual(left, right);
		} else if (token == TokenTable.LESS) {
			return new LessThan(left, right);
		} else if (token == TokenTable.LESS_EQUAL) {
			return new LessOrEqual(left, right);
		} else if (token == TokenTable.NOT_EQUAL) {
			return new NotEqual(left, right);
		} else {
			// Any other token, including null, fails with the token included in the message.
			throw new CalcException("Not supported relational op: " + token);
		}
	}

}
