/*
 * Deletes code scanning analyses, either one given by an Id parameter or a set found by filter
 * fields. With an Id, send marks byId and passes straight to the base request. Otherwise it reads
 * Id and Deletable from the CodeScanningAnalyses table, filtered by Ref, by ToolGuid or ToolName,
 * and by Category, and sorted by CreatedAt descending. It then runs one base send per row,
 * rewriting the Id parameter each time. buildRequest delegates to the base only once send has set
 * byId, and onComplete shortens the NextId value stored during send.
 */
package ObroRex;

public class DeleteCodeScanningAnalysis extends RepositoryRequest {
    private boolean byId;

    @Override
    public void send() throws DataException {
        if (!TextUtil.isNullOrEmpty(this.parameters.get("Id"))) {
            this.byId = true;
            super.send();
            return;
        }
        SelectQuery baseQuery = new SelectQuery(null);
        TableReference table = TableReference.of(this.operationInfo.getCatalog(), this.operationInfo.getSchema(), "CodeScanningAnalyses").build();
        // The filter is built in three steps, each ANDed onto the one before: Ref, then whichever
        // of ToolGuid or ToolName is found first, then Category; a missing value throws before any
        // query runs.
        Condition filter = buildAnalysisFilter(table, buildAnalysisFilter(table, buildAnalysisFilter(table, null, "Ref"), "ToolGuid", "ToolName"), "Category");
        ParameterList selectList = new ParameterList();
        selectList.add(new ColumnReference("Id"));
        selectList.add(new ColumnReference("Deletable"));
        baseQuery.setColumns(selectList);
        baseQuery.setFrom(table);
        baseQuery.setWhere(filter);
        ParameterList orderBy = new ParameterList();
        orderBy.add(new SortItem(new ColumnReference("CreatedAt"), SortDirection.Desc, false, false));
        baseQuery.setOrderBy(orderBy);
        PropertySet[] toDelete;
        try {
            // A failed read is reported through onResponseData with status 0, and nothing is
            // deleted.
            toDelete = MetadataHelper.readRecords(new SourceLocation(baseQuery), this.session);
        } catch (DataException e) {
            onResponseData(0, null, e);
            return;
        }
        boolean deleteAll = TextUtil.toBoolean(this.parameters.get("ConfirmDeleteLast"), false);
        if (toDelete.length == 0) {
            onResponseData(404, null, ErrorReport.toException(ErrorHandler.createError("No matching set found for the specified parameters.")));
        } else if (toDelete.length != 1 || deleteAll) {
            this.expectsNoContent = true;
            // the newest analysis is kept unless deletion of the last one is confirmed
            int total = deleteAll ? toDelete.length : toDelete.length - 1;
            for (int i = 0; i < total; i++) {
                PropertySet row = toDelete[i];
                // Overwriting Id before each base send makes every call target exactly one row.
                this.parameters.set("Id", row.get("Id"));
                super.send();
            }
            if (!deleteAll) {
                this.context.setValue("NextId", toDelete[total].get("Id"));
            }
        } else {
            onResponseData(403, null, ErrorReport.toException(ErrorHandler.createError("Analysis is last of its type and deletion may result in the loss of historical alert data. Please specify confirm_delete.")));
        }
    }

    /**
     * Scans the names in order and stops at the first one whose parameter is not null, so a
     * present but empty value stops the scan and leads to the exception even if a later name is
     * set. If no parameter is set, value stays null and the method also throws.
     */
    private Condition buildAnalysisFilter(TableReference table, Condition filter, String... names) throws DataException {
        String name = null;
        String value = null;
        int length = names.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            name = names[i];
            value = this.parameters.get(name);
            if (value != null) {
                break;
            }
            i++;
        }
        if (!TextUtil.isNullOrEmpty(value)) {
            Comparison comparison = new Comparison(new ColumnReference(table, name), Operator.EQUAL, new Literal(LiteralType.STRING, value));
            return filter == null ? comparison : new BinaryCondition(filter, LogicalOperator.And, comparison);
        }
        throw ErrorHandler.createException("Please specify either an Id for a specific analysis, or enough fields to identify a set: Ref plus either (ToolName and Category) or (ToolGuid and Category).");
    }

    @Override
    public JsonResponseReader buildRequest() throws DataException {
        if (this.byId) {
            return super.buildRequest();
        }
        return null;
    }

    @Override
    public void onComplete(ResultWriter rs) throws DataException {
        // For a NextId of "a/b/42" the stored value becomes "42"; a value with no slash is kept
        // whole, because lastIndexOf returns -1.
        String nextLink = rs.getRow().get("NextId");
        if (!TextUtil.isNullOrEmpty(nextLink)) {
            rs.setValue("NextId", nextLink.substring(nextLink.lastIndexOf("/") + 1));
        }
        super.onComplete(rs);
    }
}
