package lib.core.base.mgr;

/**
 * Base interface of the managers.
 */
public interface IBaseMgr {
}
