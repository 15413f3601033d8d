// Stand-in for the pickimage library's cancel listener (com.vansuita.pickimage is not served).
package com.vansuita.pickimage.listeners;

public interface IPickCancel {
    void onCancelClick();
}
