// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// the listener that receives exceptions caught in fragment transactions.
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
