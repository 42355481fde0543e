/*
 * Chooses the VmInstance implementation from the ROM's solution tag: KERNEL gets VMEngineImpl, and
 * any other tag gets VmEnvironmentSetup.
 */
package com.galtator.core;

import android.content.Context;

import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;

public class VmInstanceFactory {

    public static VmInstance create(Context context, int vmIndex, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean showLog) {
        // romInfo and its tag must be non-null, since equals is called on the tag.
        if (romInfo.getVMOSSolutionTag().equals(RomInfo.VMOSSolutionTag.KERNEL)) {
            return new VMEngineImpl(context, vmIndex, romInfo, envInfo, propertyInfo, showLog);
        } else {
            return new VmEnvironmentSetup(context, vmIndex, romInfo, envInfo, propertyInfo, showLog);
        }
    }
}
