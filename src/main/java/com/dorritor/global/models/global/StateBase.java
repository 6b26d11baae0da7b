package com.dorritor.global.models.global;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ModelBaseの状態遷移で使われる状態のインターフェース。
 */
public interface StateBase<Model, Action, StateContext>
{
  /**
   * この状態に遷移した直後に呼び出される。
   *
   * @param action      -   arbitrary action
   * @param model       -   model
   * @param userParam   -   user parameter
   */
  void onEnter( Action action, Model model, StateContext userParam );
    
  /**
   * アクションを処理し、次の状態を返す。遷移しない場合はnullを返す。
   */
  public StateBase<Model, Action, StateContext> process( Action action, Model model, StateContext userParam );
    
  /**
   * この状態から他の状態へ遷移する直前に呼び出される。
   *
   * @param action      -   arbitrary action
   * @param model       -   model
   * @param userParam   -   user parameter
   */
  void onLeave( Action action, Model model, StateContext userParam );
  
  /**
   * 終端状態。この状態に達すると遷移処理を終える
   */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface TerminalState {};
    
  /** エラー状態 */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface ErrorState {};
    
  /** 処理中の状態 */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface BusyState {};
    
  /**
   * 遷移中の状態
   */
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface TransitionState {};
}
