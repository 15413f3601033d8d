// Stand-in for the pickimage library's result listener (com.vansuita.pickimage is not served).
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
