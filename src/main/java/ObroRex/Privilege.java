package ObroRex;

/**
 * The privileges of an account, named as the columns of MySQL's grant tables.
 */
enum Privilege {
  /**
   * Constant names follow the grant-table column names, case included.
   */
  All_priv, Create_priv, Create_user_priv, Drop_priv, Grant_priv, Insert_priv, Update_priv, Delete_priv,
  Select_priv, Execute_priv, Show_db_priv, Show_view_priv
}
