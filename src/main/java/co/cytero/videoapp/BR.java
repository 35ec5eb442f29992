/*
 * Only static final ints: no state, and nothing to instantiate.
 */
package co.cytero.videoapp;

/**
 * Ids of the data binding variables, as DataBinderMapperImpl names them.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
