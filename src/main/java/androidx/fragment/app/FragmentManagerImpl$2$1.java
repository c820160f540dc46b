/*
 * Runnable that, when the fragment still has an animating-away value, clears it and asks the
 * manager to move the fragment to its getStateAfterAnimating() state.
 */
package androidx.fragment.app;

public class FragmentManagerImpl$2$1 implements Runnable 
{
    public final FragmentManagerImpl$2 this$1;
    
    public FragmentManagerImpl$2$1(final FragmentManagerImpl$2 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        // When the value is already null the task does nothing, so a second run does not move the
        // state again.
        if (this.this$1.val$fragment.getAnimatingAway() != null) {
            this.this$1.val$fragment.setAnimatingAway(null);
            final FragmentManagerImpl$2 this$1 = this.this$1;
            final FragmentManagerImpl f = this$1.this$0;
            final Fragment fragment = this$1.val$fragment;
            f.moveToState(fragment, fragment.getStateAfterAnimating(), 0, 0, false);
        }
    }
}
