/*
 * Only a container for the KssAPIResult enum, with no state of its own.
 */
package cn.sybedor.kss;

/** Definitions of the transfer SDK: the result of one of its calls. */
public class KssDef {
    public enum KssAPIResult {
        OK, Error, Cancel, NetTimeout, NeedRequest, DataCorrupted, SpaceOver, ServerDenyReadOnly
    }
}
