/*
 * Declares one callback that receives a com.facebook.h_2 failure.
 */
package app.request;

public interface RequestFailureListener {
    void onFailure(com.facebook.h_2 failure);
}
