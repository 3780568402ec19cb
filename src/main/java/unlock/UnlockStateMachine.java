/*
 * Android's internal StateMachine with an idle and a busy state, starting in idle, that serializes
 * authorization, authentication and cache-refresh work for the manager. The send methods post
 * request, finish and timeout messages 101 to 109. The public fields hold the authoring flag and
 * the one-slot pending request that both states read and change.
 */
package unlock;

import com.android.internal.util.StateMachine;

class UnlockStateMachine extends StateMachine
{
  final UnlockPropertyV2 manager;

  private BusyState busyState;
  /**
   * Set by a TRY_AUTHOR and cleared when authorization times out or finishes. While set,
   * authentication finish does not leave the busy state.
   */
  public boolean authoring = false;

  private IdleState idleState;
  public int pendingAuthenCount = 0;
  public byte[] pendingAuthorData = new byte[0];
  /**
   * Zero or one; BusyState rejects a further authorization request while it is one.
   */
  public int pendingAuthorCount;
  public int retryCount = 0;
  
  UnlockStateMachine(UnlockPropertyV2 manager, String name)
  {
    super(name);
    this.manager = manager;
    this.idleState = new IdleState(this);
    this.busyState = new BusyState(this);
    addState(this.idleState);
    addState(this.busyState);
    setInitialState(this.idleState);
  }
  
  static BusyState getBusyState(UnlockStateMachine stateMachine)
  {
    return stateMachine.busyState;
  }
  
  // Lets the states drop pending messages of this machine.
  static void removeMessages(UnlockStateMachine stateMachine, int what)
  {
    stateMachine.removeMessages(what);
  }

  static IdleState getIdleState(UnlockStateMachine stateMachine)
  {
    return stateMachine.idleState;
  }
  
  public String messageName(int what)
  {
    switch (what)
    {
    default:
      return "NON";
    case 101:
      return "AUTHOR_TIMEOUT";
    case 102:
      return "AUTHEN_TIMEOUT";
    case 103:
      return "REFRESH_TIMEOUT";
    case 104:
      return "DISCOVERY_TIMEOUT";
    case 105:
      return "TRY_AUTHOR";
    case 106:
      return "TRY_AUTHEN";
    case 107:
      return "TRY_REFRESH";
    case 108:
      return "AUTHEN_FINISH";
    case 109:
    }
    // Code 109 and any value not listed above except the default fall through to here, but the
    // default case returns "NON" first.
    return "AUTHOR_FINISH";
  }
  
  void sendAuthenFinish()
  {
    sendMessage(108);
  }
  
  void sendAuthenTimeout()
  {
    sendMessageDelayed(102, 1000L);
  }
  
  void sendAuthorFinish()
  {
    sendMessage(109);
  }
  
  void sendAuthorTimeout()
  {
    sendMessageDelayed(101, 25000L);
  }
  
  void sendRefreshTimeout()
  {
    sendMessageDelayed(103, 2000L);
  }
  
  void sendTryAuthen()
  {
    sendMessage(106);
  }
  
  void sendTryAuthor(byte[] data)
  {
    sendMessage(105, data);
  }
  
  void sendTryRefresh()
  {
    sendMessage(107);
  }
}
