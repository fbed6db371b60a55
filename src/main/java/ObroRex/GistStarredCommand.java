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

    String sgistid = ((TypedValue)item.getArgument()).
                                   getValue().
                                   asString((String) null);

    Request rr = new Request.Builder(endpoint.getService(),
                                                 endpoint.getVersion(),
                                                 "IsGistStarred").
                                  build();

    
    ParameterList p4check = new ParameterList();
    p4check.add(new SpecialElement("Name", new TypedValue(ValueType.STRING, sgistid)));
    
    SourceLocation sl = new SourceLocation(new QueryCall(rr, p4check, null));

    PropertySet[] starr = QueryRunner.run(sl, statement);

    // An empty result skips the base command entirely without an error.
    if(starr.length > 0){
      String success = starr[0].get("Success");
      String details = starr[0].get("Details");
      // A missing or unreadable "Success" counts as false, so the call throws.
      boolean isStarred = StringUtil.toBoolean(success, false);

      if (!isStarred) {
        throw ErrorFactory.operationFailed(StatementErrors.format(details));
      }
      super.execute();
    }
  }
}
