/*
 * Transaction modes for the Transaction annotation, which has one mode, Required, as its default.
 */
package blackboard.db;

public enum TransactionAttribute
{

  Required

}
