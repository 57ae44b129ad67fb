/*
 * Abstract subtype of AbstractCredential that adds no members of its own.
 */
package auth.credential;

public abstract class BaseTokenCredential extends AbstractCredential {

}
