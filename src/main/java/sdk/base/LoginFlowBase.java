/*
 * Empty base class that LoginFlow extends; it adds no fields or behavior.
 */
package sdk.base;

public class LoginFlowBase {
}
