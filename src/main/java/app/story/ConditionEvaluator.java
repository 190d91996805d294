/*
 * Evaluates a postfix boolean expression with a stack: operand tokens are pushed, and each
 * OPERATOR token pops two and pushes an "Evaluated" token holding the OR or AND of their parsed
 * values. An empty list, too few operands, an unknown operator or leftover operands all give
 * false.
 */
package app.story;

import story.model.Token;

import java.util.List;
import java.util.Stack;

public class ConditionEvaluator {

  public static boolean isOperator(Token token) {
    if (token.type.equals("OPERATOR")) {
      return true;
    }
    return false;
  }

  // Evaluates a postfix list of boolean operands and AND/OR operators.
  public static boolean evaluate(List<Token> tokens) {
    Stack<Token> stack = new Stack<>();

    if (tokens.size() == 0) return false;

    for (Token token : tokens) {
      if (isOperator(token)) {
        if (stack.size() < 2) return false;
        Token operand1 = stack.pop();
        Token operand2 = stack.pop();
        Token result = null;
        switch (token.operator) {
          case "OR":
            // Boolean.parseBoolean counts anything but a case-insensitive "true", null included,
            // as false.
            result = new Token("Evaluated", null, null, null,
                    String.valueOf(Boolean.parseBoolean(operand1.value) || Boolean.parseBoolean(operand2.value)), null);
            break;
          case "AND":
            result = new Token("Evaluated", null, null, null,
                    String.valueOf(Boolean.parseBoolean(operand1.value) && Boolean.parseBoolean(operand2.value)), null);
            break;
          default:
            return false;
        }
        stack.push(result);
      } else {
        stack.push(token);
      }
    }

    // For example true, false, true, OR leaves two tokens on the stack, so the result is false.
    if (stack.size() != 1) return false;

    Token finalResult = stack.pop();
    if (finalResult.value != null && (finalResult.value.equals("true") || finalResult.value.equals("false"))) {
      return Boolean.parseBoolean(finalResult.value);
    } else {
      return false;
    }
  }
}
