package ObroRex;

public class GistStarredCommand extends RestCommand {

  /**
   * Takes the gist name from the current path item and checks it with an
   * "IsGistStarred" request. Throws when the check does not succeed; when
   * the check returns a result, the base command runs afterwards.
   */
  @Override
  public void execute() throws ProcessingException {

    PathQueryItem item = queryState.getPathItem();
    // Without a path item no check is made and the base command runs directly.
    if( item == null ) {
      super.execute();
      return;
    }

    String gistName = ((TypedValue)item.getArgument()).
                                   getValue().
                                   asString(null);

    Request request = new Request.Builder(endpoint.getService(),
                                                 endpoint.getVersion(),
                                                 "IsGistStarred").
                                  build();

    
    ParameterList parameters = new ParameterList();
    parameters.add(new SpecialElement("Name", new TypedValue(ValueType.STRING, gistName)));
    
    SourceLocation location = new SourceLocation(new QueryCall(request, parameters, null));

    PropertySet[] rows = QueryRunner.run(location, statement);

    // An empty result skips the base command entirely without an error.
    if(rows.length > 0){
      String success = rows[0].get("Success");
      String details = rows[0].get("Details");
      // A missing or unreadable "Success" counts as false, so the call throws.
      boolean isStarred = StringUtil.toBoolean(success, false);

      if (!isStarred) {
        throw ErrorFactory.operationFailed(StatementErrors.format(details));
      }
      super.execute();
    }
  }
}
