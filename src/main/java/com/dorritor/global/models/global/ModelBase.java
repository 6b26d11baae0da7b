/*
 * Runs a state machine whose states implement StateBase. process() asks the current state for the
 * next state for an action. On each step it calls onLeave on the old state, setStatus (which
 * notifies observers with the new state) and onEnter on the new one. This repeats until a state
 * returns null or a terminal state is reached. State flags are read by reflection: the status's
 * toString() must name a public field of its class carrying one of the StateBase annotations. Enum
 * constants with the default toString fit that rule.
 */
package com.dorritor.global.models.global;

import android.os.Handler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Observable;

public abstract class ModelBase<Action, State, StateContext> extends Observable
{
  /**
   * The handler is created during class initialization, by the same thread whose id is recorded
   * below as the main thread.
   */
  private static final Handler handler_ = new Handler();

  private State status_ = null;

  private static long mainThreadId_ = -1;

  static
  {
    mainThreadId_ = Thread.currentThread().getId();
  }

  protected ModelBase( State startState ) 
  {
    status_ = startState;
  }

  public final State getStatus()
  {
    return status_;
  }
    
  protected final void setStatus( State newStatus )
  {
    // Null is rejected. Setting the same instance again changes nothing and sends no notification.
    if ( newStatus == null ) throw new NullPointerException();

    if ( getStatus() != newStatus )
    {
      status_ = newStatus;
      onStatusChanged();
    }
  }

  /**
   * ステータスが変更された時に呼び出されるハンドラ。
   */
  protected void onStatusChanged()
  {
    // The status can be null here only if the constructor was given a null start state.
    if ( status_ != null )
    {
      setChanged();
      notifyObservers( status_ );
    }
  }

  protected final void process( Action action )
  {
    process(action, null);
  }

  protected final void process ( final Action action, final StateContext userParam )
  {
    // process requires a non-null start state from the constructor.
    if ( getStatus() == null ) throw new IllegalStateException();
    if ( action == null ) throw new NullPointerException("action is null");

    Runnable runner = new Runnable() {

      @SuppressWarnings("unchecked")
      public void run()
      {
        // 終端状態に達するか、次の状態がnullになるまで遷移を繰り返す
        for ( State nextState = (State)( (StateBase<ModelBase, Action, StateContext>)getStatus() ).process( action, ModelBase.this, userParam )
            ;   nextState != null
            ;   nextState = (State)( (StateBase<ModelBase, Action, StateContext>)getStatus() ).process( action, ModelBase.this, userParam ) )
        {
          // A state that returned itself would be asked again with the same action forever, so
          // this is treated as an error.
          if ( nextState == getStatus() ) throw new IllegalStateException();
          ((StateBase<ModelBase, Action, StateContext>)getStatus()).onLeave( action, ModelBase.this, userParam );
          setStatus( nextState );
          ((StateBase<ModelBase, Action, StateContext>)nextState).onEnter( action, ModelBase.this, userParam );

          // After a non-terminal state is entered, the loop asks it about the same action. For
          // example, A returns B, then B returns terminal C, and the loop stops at C.
          if ( isTerminalState() ) break;
        }
      }
    };

    // On the initializing thread the transitions run before process returns. From any other thread
    // they are posted and run later on the handler's thread.
    if ( isMainThread() )
    {
      runner.run();
    }
    else
    {
      getHandler().post( runner );
    }
  }

  protected final Handler getHandler()
  {
    return handler_;
  }

  private boolean isAnnotationPresentOnState( Class<? extends Annotation> annotationClass )
  {
    try
    {
      // getField sees only public fields. A status without a matching field lands in the
      // NoSuchFieldException branch, and every flag reads false.
      Field field = getStatus().getClass().getField( getStatus().toString() );
      if ( field.isAnnotationPresent(annotationClass) )
        return true;
    }
    catch( SecurityException e )
    {
      e.printStackTrace();
    } 
    catch( NoSuchFieldException e )
    {
      e.printStackTrace();
    }

    return false;
  }

  public final boolean isBusyState()
  {
    return isAnnotationPresentOnState(StateBase.BusyState.class);
    }
    
  public final boolean isTerminalState()
  {
    return isAnnotationPresentOnState(StateBase.TerminalState.class);
  }
    
  public final boolean isErrorState()
  {
    return isAnnotationPresentOnState(StateBase.ErrorState.class);
  }
    
  public final boolean isTransitionState()
  {
    return isAnnotationPresentOnState(StateBase.TransitionState.class);
  }

  public String getModelName()
  {
    return getClass().getSimpleName();
  }

  public void notifyLowMemory()
  {
  }

  public void cancel()
  {
  }

  public void reset()
  {
  }

  protected static boolean isMainThread()
  {
    // Compares against the id of the thread that initialized this class, not against the Android
    // looper.
    return ( Thread.currentThread().getId() == mainThreadId_ );
  }
}
