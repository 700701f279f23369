/*
 * Manager contract that adds an init method and an empty Tool marker annotation to IBaseMgr.
 */
package com.project.cmpixel.core.tool;

import lib.core.base.mgr.IBaseMgr;

public interface IToolMgr extends IBaseMgr {

    @interface Tool {
    }

    void init();
}
