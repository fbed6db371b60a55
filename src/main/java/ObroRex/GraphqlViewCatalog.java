/*
 * Builds a catalog of views and tables over GitHub data as plain String arrays appended to a list
 * the caller supplies. Each array opens with its kind, VIEW or TABLE, followed by alternating
 * attribute keys and values. The entries before the REST-only comment describe objects reached
 * through GraphQL: a node path, cursor pagination settings and optional mutation names. The
 * entries after it give HTTP endpoint templates, methods and JSON element paths instead. Entries
 * are added strictly in source order, and repeated titles are not merged or checked, so the list
 * can hold several arrays with the same title.
 */
package ObroRex;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one static Hashtable whose String keys map to inner Hashtables of String attribute names
 * and values. Hashtable methods are synchronized and throw NullPointerException on a null key or
 * value, so anything stored there needs non-null strings. The class has no instance state. The
 * method below writes only to the list it is given, never to this table.
 */
public class GraphqlViewCatalog {

    /*
     * Mapping of the view and its definition.
     */
    private static Hashtable<String, Hashtable<String, String>> viewDefinitions = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Appends every definition with List.add, one call per entry, in the order written, so
     * position in the list follows source order. Titles repeated in the catalog stay as separate
     * arrays: Stargazers, Comments, Commits, Forks and CommitFiles each appear twice. The list
     * must be non-null, or the first add throws NullPointerException. It must also accept add,
     * since an unmodifiable list throws UnsupportedOperationException. Each call appends a
     * complete new set, so two calls on one list leave every entry in it twice.
     */
    private static void addViewDefinitions(List<String[]> definitions) {

        /*
         * REST and GraphQL mapped objects.
         */

        definitions.add(new String[] {
            "VIEW",
            "title", "FileChangeAdditions",
            "description", "File to add or change.",
            "other:ishidden", "true"
        });
        // Same three attributes as the previous entry, differing only in the title and description
        // text. These first two entries are the only ones in the catalog without an
        // other:isinternal key; every entry after them sets it to true.
        definitions.add(new String[] {
            "VIEW",
            "title", "FileChangeDeletions",
            "description", "Files to delete.",
            "other:ishidden", "true"
        });
        // The paginationobjects value is a single-quoted, JSON-like map from the paged field,
        // userContentEdits, to its settings. The cursor goes in the after argument as a String and
        // the page size in first as an Int. pageInfo names the four cursor fields of the GraphQL
        // connection convention. The fields list repeats the connection's edges, nodes and
        // pageInfo with GraphQL types, where [T] is a list and a trailing ! marks non-null. The
        // path reaches edits through the top-level node field and an inline fragment on
        // GistComment.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CommentEdits",
            "desc", "Lists edit history for gist comments.",
            "other:paginationobjects", "{'userContentEdits':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[UserContentEditEdge]'},{'name':'nodes','type':'[UserContentEdit]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/node/... on GistComment/userContentEdits/edges/node'}"
        });
        // First TABLE, combining a GraphQL read path with REST write endpoints: POST to insert,
        // PATCH to update and DELETE to delete, with all three Is flags true. Endpoint templates
        // hold placeholders in braces, {GistName} and {DatabaseId}. The insert and update repeat
        // element paths both point at the JSON root, /json. In possiblepaths the top-level path
        // lists comments under a Gist node, while the nested Id key stores a second path under
        // nodes with a GistComment fragment.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Comments",
            "desc", "Lists comments on gists.",
            "other:paginationobjects", "{'comments':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[GistCommentEdge]'},{'name':'nodes','type':'[GistComment]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/node/... on Gist/comments/edges/node','Id':{'path':'/nodes/... on GistComment'}}",
            "other:insertendpoint", "/gists/{GistName}/comments", 
            "other:insertrepeatelementxpath", "/json", 
            "other:insertmethod", "POST",
            "other:updateendpoint", "/gists/{GistName}/comments/{DatabaseId}", 
            "other:updaterepeatelementxpath", "/json", 
            "other:updatemethod", "PATCH",
            "other:deleteendpoint", "/gists/{GistName}/comments/{DatabaseId}", 
            "other:deletemethod", "DELETE",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Takes its columns through other:extends from Model_Users.rsd, named here only as a
        // string. The keys are spelled possiblePaths and paginationObjects in camel case, where
        // the entries above write them in lower case, so both spellings occur across the catalog.
        // The pagination map is the short form: cursorPath, pageSizeArgumentPath, paginationType,
        // isConnection and pageInfo, with no argument types and no fields list.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "Stargazers",
            "desc", "Lists information about the users who have starred gists.",
            "other:possiblePaths", "{'path':'/node/... on Gist/stargazers/edges/node'}",
            "other:paginationObjects", "{'stargazers':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Writes here go through GraphQL mutations rather than REST endpoints. Each operation
        // pairs a mutation name with a config of the form argument:Type, here a single argument
        // named input with a non-null input type. Only insert and delete are configured, which
        // agrees with IsUpdateable being false. The path starts at the enterprise root and passes
        // through ownerInfo before the paged pendingAdminInvitations connection.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:insertMutationName", "inviteEnterpriseAdmin",
            "other:insertMutationConfig", "input:InviteEnterpriseAdminInput!",
            "other:deleteMutationName", "cancelEnterpriseAdminInvitation",
            "other:deleteMutationConfig", "input:CancelEnterpriseAdminInvitationInput!",
            "title", "EnterpriseAdminInvitations",
            "desc", "A list of pending administrator invitations for the enterprise.",
            "other:paginationobjects", "{'pendingAdminInvitations':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[EnterpriseAdministratorInvitationEdge]'},{'name':'nodes','type':'[EnterpriseAdministratorInvitation]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/enterprise/ownerInfo/pendingAdminInvitations/edges/node'}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Delete-only table: removeEnterpriseAdmin is its single mutation, and the flags allow
        // delete but neither insert nor update. Columns come from Model_Users.rsd through
        // other:extends. The pagination map keeps the full form, with typed cursor and page size
        // arguments and the edges, nodes and pageInfo field list.
        definitions.add(new String[] {
            "TABLE",
            "other:extends", "Model_Users.rsd",
            "other:deleteMutationName", "removeEnterpriseAdmin",
            "other:deleteMutationConfig", "input:RemoveEnterpriseAdminInput!",
            "other:isinternal", "true",
            "title", "EnterpriseAdmins",
            "desc", "A list of the administrators for an enterprise.",
            "other:paginationobjects", "{'admins':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[EnterpriseAdministratorEdge]'},{'name':'nodes','type':'[EnterpriseAdministrator]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/enterprise/ownerInfo/admins/edges/node'}",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Same pattern as the admins table, with removeEnterpriseMember as its only mutation and
        // only delete enabled. The path pages the members connection, then narrows each node with
        // an inline fragment on EnterpriseUserAccount and ends at its user field.
        definitions.add(new String[] {
            "TABLE",
            "other:extends", "Model_Users.rsd",
            "other:isinternal", "true",
            "other:deleteMutationName", "removeEnterpriseMember",
            "other:deleteMutationConfig", "input:RemoveEnterpriseMemberInput!",
            "title", "EnterpriseMembers",
            "desc", "A list of users who are members of an enterprise.",
            "other:paginationobjects", "{'members':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[EnterpriseMemberEdge]'},{'name':'nodes','type':'[EnterpriseMember]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/enterprise/members/edges/node/... on EnterpriseUserAccount/user'",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // The pagination map adds depth '2'. In every entry that sets depth, the value equals the
        // position of the paged field among the path's segments, with an inline fragment counted
        // as one segment. In /user/enterprises, enterprises is the second segment, which gives 2.
        // The Slug key stores a second path, /enterprise, next to the list path under user.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Enterprises",
            "desc", "A list of enterprises that the user belongs to.",
            "other:paginationobjects", "{'enterprises':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'2','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[EnterpriseEdge]'},{'name':'nodes','type':'[Enterprise]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/user/enterprises/edges/node','Slug':{'path':'/enterprise'}"
        });
        // Mirrors the admin invitations table for unaffiliated members. inviteEnterpriseMember
        // inserts and cancelEnterpriseMemberInvitation deletes, each taking one non-null input
        // argument, and IsUpdateable stays false with no update mutation named.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:insertMutationName", "inviteEnterpriseMember",
            "other:insertMutationConfig", "input:InviteEnterpriseMemberInput!",
            "other:deleteMutationName", "cancelEnterpriseMemberInvitation",
            "other:deleteMutationConfig", "input:CancelEnterpriseMemberInvitationInput!",
            "title", "EnterpriseUnaffiliatedMemberInvitations",
            "desc", "A list of pending unaffiliated member invitations for the enterprise.",
            "other:paginationobjects", "{'pendingUnaffiliatedMemberInvitations':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[EnterpriseMemberInvitationEdge]'},{'name':'nodes','type':'[EnterpriseMemberInvitation]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/enterprise/ownerInfo/pendingUnaffiliatedMemberInvitations/edges/node'}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Minimal read-only view: no pagination map, and a path that ends at a list field,
        // conditions, directly under license. The next two entries differ from this one only in
        // title, description and the last path segment, limitations or permissions.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "LicenseConditions",
            "desc", "The conditions set by the specified license.",
            "other:possiblePaths", "{'path':'/license/conditions'}"
        });
        // Sibling of the conditions view, reading the limitations list of the same single license
        // object, again without pagination.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "LicenseLimitations",
            "desc", "The limitations set by the specified license.",
            "other:possiblePaths", "{'path':'/license/limitations'}"
        });
        // Third sibling of the license views; it reads the permissions list, with the same unpaged
        // shape.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "LicensePermissions",
            "desc", "The permissions set by the specified license.",
            "other:possiblePaths", "{'path':'/license/permissions'}"
        });
        // The default path reads the top-level licenses list, which has no pagination map. The
        // nested key entry in possiblepaths stores a separate path, /license, for one license.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Licenses",
            "desc", "Lists known open source licenses in GitHub.",
            "other:possiblePaths", "{'path':'/licenses','key':{'path':'/license'}}"
        });
        // Uses description as the key for its text where many entries use desc, so both keys occur
        // in the catalog. Beside its GraphQL path and full pagination map, it also sets
        // repeatelementxpath to /json, an attribute otherwise mostly seen on REST entries. Depth 2
        // counts organization and issueTypes.
        definitions.add(new String[] {
            "VIEW",
            "title", "OrganizationIssueTypes",
            "other:isinternal", "true",
            "description", "The organization's issue types.",
            "other:paginationobjects", "{'issueTypes':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'2','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[IssueTypeEdge]'},{'name':'nodes','type':'[IssueType]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/organization/issueTypes/edges/node'}",
            "other:repeatelementxpath", "/json"
        });
        // Read-only list of an organization's mannequins in the full pagination form. Depth 2
        // follows from mannequins being the second segment of /organization/mannequins.
        definitions.add(new String[] {
            "VIEW",
            "title", "OrganizationMannequins",
            "other:isinternal", "true",
            "description", "Lists information about the mannequins of the logged in user's organizations or the mannequins of the specified organization.",
            "other:paginationobjects", "{'mannequins':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'2','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[MannequinEdge]'},{'name':'nodes','type':'[Mannequin]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/organization/mannequins/edges/node'}"
        });
        // Pages the membersWithRole connection of one organization. User columns come from
        // Model_Users.rsd, so the entry's own attributes cover only location and paging.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "OrganizationMembers",
            "desc", "Lists information about the users of the logged in user's organizations or of the specified organization.",
            "other:possiblePaths", "{'path':'/organization/membersWithRole/edges/node'}",
            "other:paginationObjects", "{'membersWithRole':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // A TABLE with no insert path: IsInsertable is false, and only update and delete endpoints
        // are given, both on /orgs/{login}, using PATCH and DELETE. Reads page the organizations
        // connection under user, and the Login key stores a second path, /organization. Both the
        // read and update element paths are /json.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Organizations",
            "desc", "Lists information about the organizations of the logged in user, the specified user, or the specified organization.",
            "other:possiblePaths", "{'path':'/user/organizations/edges/node','Login':{'path':'/organization'}",
            "other:paginationObjects", "{'organizations':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:repeatelementxpath", "/json",
            "other:updaterepeatelementxpath", "/json", 
            "other:updateendpoint", "/orgs/{login}", 
            "other:updatemethod", "PATCH",
            "other:deleteendpoint", "/orgs/{login}", 
            "other:deletemethod", "DELETE",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Reads the members connection of a team under an organization, reached through the team
        // field. It uses the short pagination form, and user columns come from Model_Users.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "OrganizationTeamMembers",
            "desc", "Lists information about the users of the logged in user's organizations' teams or the teams of the specified organization.",
            "other:possiblePaths", "{'path':'/organization/team/members/edges/node'}",
            "other:paginationObjects", "{'members':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Extends Information_Projects.rsd and lists OwnerLogin and DatabaseId in other:exclude, a
        // comma-separated list of column names. Its possiblePaths nests keys three levels deep,
        // OrganizationLogin then OrganizationTeamSlug then Number, before reaching a path that
        // ends with a slash after projectV2.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Information_Projects.rsd",
            "other:exclude", "OwnerLogin,DatabaseId",
            "title", "OrganizationTeamProjects",
            "desc", "Lists information about the projects that the logged in user's organizations' teams or the teams of the specified organization have collaborator access to.",
            "other:possiblePaths", "{'path':'/organization/team/projectsV2/edges/node','OrganizationLogin':{'OrganizationTeamSlug':{'Number':{'path':'/organization/team/projectV2/'}}}}",
            "other:paginationObjects", "{'projectsV2':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Same layout as the team projects view but over team repositories. It extends
        // Information_Repositories.rsd and excludes OwnerId and OwnerLogin.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Information_Repositories.rsd",
            "other:exclude", "OwnerId,OwnerLogin",
            "title", "OrganizationTeamRepositories",
            "desc", "Lists information about the repositories that the logged in user's organizations' teams or the teams of the specified organization have access to.",
            "other:possiblePaths", "{'path':'/organization/team/repositories/edges/node'}",
            "other:paginationObjects", "{'repositories':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Each write endpoint value holds two comma-separated templates. One is addressed by
        // organization login and slug, the other by numeric database ids. Insert, update and
        // delete each get such a pair. The placeholders are written in lower case,
        // {organizationlogin} and {slug}. The nested possiblepaths keys, Slug then
        // OrganizationLogin, lead to /organization/team.
        definitions.add(new String[] {
            "TABLE",
            "title", "OrganizationTeams",
            "other:isinternal", "true",
            "description", "Lists information about the teams of the logged in user's organizations or the teams of the specified organization.",
            "other:paginationobjects", "{'teams':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'2','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[TeamEdge]'},{'name':'nodes','type':'[Team]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/organization/teams/edges/node','Slug':{'OrganizationLogin':{'path':'/organization/team'}}}",
            "other:repeatelementxpath", "/json",
            "other:insertrepeatelementxpath", "/json",
            "other:updaterepeatelementxpath", "/json", 
            "other:insertendpoint", "/orgs/{organizationlogin}/teams,/organizations/{organizationdatabaseid}/teams",
            "other:insertmethod", "POST",
            "other:updateendpoint", "/orgs/{organizationlogin}/teams/{slug},/organizations/{organizationdatabaseid}/team/{databaseid}",
            "other:updatemethod", "PATCH",
            "other:deleteendpoint", "/orgs/{organizationlogin}/teams/{slug},/organizations/{organizationdatabaseid}/team/{databaseid}",
            "other:deletemethod", "DELETE",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Both other:isinternal and other:ishidden are true. Depth 4 counts repositoryOwner, the
        // ProjectV2Owner fragment, projectV2 and fields, the paged field. The fields list types
        // nodes as [ProjectV2FieldConfiguration].
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "ProjectFields",
            "description", "Lists information on a project's field configurations.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/fields/edges/node'}",
            "other:paginationobjects", "{'fields':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'4','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2FieldConfigurationEdge]'},{'name':'nodes','type':'[ProjectV2FieldConfiguration]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Lists projectsV2 through the ProjectV2Owner fragment at depth 3: repositoryOwner, the
        // fragment, then projectsV2. A nested OwnerLogin then Number key leads to a single
        // projectV2 path. Both paths end with a slash.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Projects",
            "description", "Lists information about the projects of the logged in user, a specific user or a specific organization.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectsV2/edges/node/','OwnerLogin':{'Number':{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/'}}}",
            "other:paginationobjects", "{'projectsV2':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2Edge]'},{'name':'nodes','type':'[ProjectV2]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Full mutation set: create, update and delete mutations for status updates, each with one
        // non-null input argument, and all three Is flags true. The StatusUpdates entry further
        // down repeats the same mutations, path and pagination map under another title and
        // description. Depth 4 counts repositoryOwner, the fragment, projectV2 and statusUpdates.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:deleteMutationName", "deleteProjectV2StatusUpdate",
            "other:deleteMutationConfig", "input:DeleteProjectV2StatusUpdateInput!",
            "other:updateMutationName", "updateProjectV2StatusUpdate",
            "other:updateMutationConfig", "input:UpdateProjectV2StatusUpdateInput!",
            "other:insertMutationName", "createProjectV2StatusUpdate",
            "other:insertMutationConfig", "input:CreateProjectV2StatusUpdateInput!",
            "title", "ProjectStatusUpdates",
            "description", "List of the status updates for projects.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/statusUpdates/edges/node'}",
            "other:paginationobjects", "{'statusUpdates':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'4','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2StatusUpdateEdge]'},{'name':'nodes','type':'[ProjectV2StatusUpdate]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Starts from the top-level nodes field and an inline fragment on ProjectV2View instead of
        // going through a repository owner and project. Depth 3 counts nodes, the fragment and
        // fields. The entry is hidden as well as internal.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "ProjectViewFields",
            "description", "Lists information on a project view's field configurations.",
            "other:possiblepaths", "{'path':'/nodes/... on ProjectV2View/fields/edges/node'}",
            "other:paginationobjects", "{'fields':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2FieldConfigurationEdge]'},{'name':'nodes','type':'[ProjectV2FieldConfiguration]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Hidden view of a project's views connection. Depth 4 counts repositoryOwner, the
        // ProjectV2Owner fragment, projectV2 and views, and the fields list types nodes as
        // [ProjectV2View].
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "ProjectViews",
            "description", "List information on a project's views.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/views/edges/node'}",
            "other:paginationobjects", "{'views':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'4','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2ViewEdge]'},{'name':'nodes','type':'[ProjectV2View]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Reads repositories through the top-level search field rather than through an owner.
        // requiredArguments sets the search type argument at depth 1 to REPOSITORY, with GraphQL
        // type SearchType!. countPath points at repositoryCount on the same search. Inserts and
        // updates use createRepository and updateRepository. Delete is off, and no delete mutation
        // is named.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Repositories",
            "other:updateMutationName", "updateRepository",
            "other:updateMutationConfig", "input:UpdateRepositoryInput!",
            "other:insertMutationName", "createRepository",
            "other:insertMutationConfig", "input:CreateRepositoryInput!",
            "desc", "Lists information about a user's or organization's repositories.",
            "other:countPath", "/search/repositoryCount",
            "other:possiblePaths", "{'path':'/search/edges/node/... on Repository'}",
            "other:requiredArguments", "{'arguments':[{'name':'type','depth':1,'value':'REPOSITORY','ArgumentType':'SearchType!'}]}",
            "other:paginationObjects", "{'search':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "false"
        });
        // Hidden counterpart of the search-based Repositories table. It pages the repositories
        // connection under repositoryOwner directly, with columns from
        // Information_Repositories.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "other:extends", "Information_Repositories.rsd",
            "title", "RepositoriesNonSearch",
            "desc", "Lists information about a user's or organization's repositories.",
            "other:possiblePaths", "{'path':'/repositoryOwner/repositories/edges/node'}",
            "other:paginationObjects", "{'repositories':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Read-only branch view on the refs connection, where the Name key maps to a single ref
        // path. Its flags use the lower-case spelling isInsertable, while many entries write
        // IsInsertable, so both spellings occur.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Repository_Branches.rsd",
            "title", "RepositoryBranches",
            "desc", "Lists information about branches in repositories.",
            "other:possiblePaths", "{'path':'/repository/refs/edges/node','Name':{'path':'/repository/ref'}}",
            "other:paginationObjects", "{'refs':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Reaches commit history by going from the repository ref to its target, narrowing that
        // target with an inline fragment on Commit, then paging history. All three write flags are
        // false.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Repository_Commits.rsd",
            "title", "RepositoryCommits",
            "desc", "Lists information about commits in repositories.",
            "other:possiblePaths", "{'path':'/repository/ref/target/... on Commit/history/edges/node'}",
            "other:paginationObjects", "{'history':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Hidden view with one path, /repositoryOwner, and no pagination map, so it reads one
        // owner object instead of a connection.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "RepositoryOwners",
            "desc", "Lists information about a repository owner (user or organization).",
            "other:possiblePaths", "{'path':'/repositoryOwner'}"
        });
        // Pages pullRequests under repository, with columns from Repository_PullRequests.rsd. The
        // PullRequests table further down uses the same list path and also maps Number to a single
        // pullRequest.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Repository_PullRequests.rsd",
            "title", "RepositoryPullRequests",
            "desc", "Lists information about pull requests in repositories.",
            "other:possiblePaths", "{'path':'/repository/pullRequests/edges/node'}",
            "other:paginationObjects", "{'pullRequests':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // possiblePaths holds three routes: the top-level securityAdvisories list, a GhsaId key
        // leading to the single securityAdvisory field, and an Id key leading to nodes with a
        // SecurityAdvisory fragment. The entry is read-only.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "SecurityAdvisories",
            "desc", "Lists GitHub Security Advisories.",
            "other:possiblePaths", "{'path':'/securityAdvisories/edges/node','GhsaId':{'path':'/securityAdvisory'},'Id':{'path':'/nodes/... on SecurityAdvisory'}}",
            "other:paginationObjects", "{'securityAdvisories':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Pages the cwes connection of one advisory, reached through node and a SecurityAdvisory
        // inline fragment. All three write flags are false.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "SecurityAdvisoryCommonWeaknessEnumerations",
            "desc", "Lists Common Weakness Enumerations (CWEs) associated with GitHub Security Advisories.",
            "other:possiblePaths", "{'path':'/node/... on SecurityAdvisory/cwes/edges/node'}",
            "other:paginationObjects", "{'cwes':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // The pagination map lists two connections, securityVulnerabilities and vulnerabilities,
        // with identical settings. These match the paths: a top-level securityVulnerabilities
        // list, and vulnerabilities under an advisory reached either by GhsaId through
        // securityAdvisory or by AdvisoryId through node.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "SecurityVulnerabilities",
            "desc", "Lists software vulnerabilities documented by GitHub Security Advisories.",
            "other:possiblePaths", "{'path':'/securityVulnerabilities/edges/node','GhsaId':{'path':'/securityAdvisory/vulnerabilities/edges/node'},'AdvisoryId':{'path':'/node/... on SecurityAdvisory/vulnerabilities/edges/node'}}",
            "other:paginationObjects", "{'securityVulnerabilities':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']},'vulnerabilities':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Bare entry holding only the kind, the internal flag and a title, an array of 1 + 2 × 2 =
        // 5 strings. The next six entries share this shape, with no path, pagination or write
        // attributes.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Bot"
        });
        // Second entry titled Comments, after the gist comments TABLE near the top. This one is a
        // VIEW with no other attributes, and the list keeps both arrays.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Comments"
        });
        // Bare five-string entry for DraftIssue: kind, internal flag and title only.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "DraftIssue"
        });
        // Bare five-string entry titled FieldValueCommon, with no path or pagination.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "FieldValueCommon"
        });
        // Bare five-string entry titled FieldValueIteration, same shape as its neighbours.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "FieldValueIteration"
        });
        // Bare five-string entry titled FieldValueSingleSelect, same shape as its neighbours.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "FieldValueSingleSelect"
        });
        // Last of the bare entries, titled ItemsView. The next entry returns to path-bearing
        // definitions.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "ItemsView"
        });
        // Hidden view of the generic top-level node field, path /node, with no pagination map.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "Node",
            "desc", "An object with an ID.",
            "other:possiblePaths", "{'path':'/node'}"
        });
        // Hidden user search that, like Repositories, uses the top-level search field, here with
        // the type argument set to USER at depth 1. Unlike the repository and issue searches, it
        // sets no countPath.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "title", "Users",
            "desc", "Lists information about GitHub users.",
            "other:possiblePaths", "{'path':'/search/edges/node/... on User'}",
            "other:requiredArguments", "{'arguments':[{'name':'type','depth':1,'value':'USER','ArgumentType':'SearchType!'}]}",
            "other:paginationObjects", "{'search':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Pages project items through the ProjectV2Owner fragment. Depth 4 counts repositoryOwner,
        // the fragment, projectV2 and items, and the fields list types nodes as [ProjectV2Item].
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Items",
            "description", "Lists items information within the project.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/items/edges/node'}",
            "other:paginationobjects", "{'items':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'4','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2ItemEdge]'},{'name':'nodes','type':'[ProjectV2Item]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Same mutations, path and pagination map as ProjectStatusUpdates above; only the title
        // and description differ, and both arrays go into the list.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:deleteMutationName", "deleteProjectV2StatusUpdate",
            "other:deleteMutationConfig", "input:DeleteProjectV2StatusUpdateInput!",
            "other:updateMutationName", "updateProjectV2StatusUpdate",
            "other:updateMutationConfig", "input:UpdateProjectV2StatusUpdateInput!",
            "other:insertMutationName", "createProjectV2StatusUpdate",
            "other:insertMutationConfig", "input:CreateProjectV2StatusUpdateInput!",
            "title", "StatusUpdates",
            "description", "List of the status updates in the project.",
            "other:possiblepaths", "{'path':'/repositoryOwner/... on ProjectV2Owner/projectV2/statusUpdates/edges/node'}",
            "other:paginationobjects", "{'statusUpdates':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'4','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[ProjectV2StatusUpdateEdge]'},{'name':'nodes','type':'[ProjectV2StatusUpdate]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Users assignable to issues, paged through the assignableUsers connection of a
        // repository, with columns from Model_Users.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "AssignableUsers",
            "desc", "Lists information about the users that can be assigned to issues in this repository.",
            "other:possiblePaths", "{'path':'/repository/assignableUsers/edges/node'}",
            "other:paginationObjects", "{'assignableUsers':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Writable branches over the same refs path, and the same Name key, as the read-only
        // RepositoryBranches view. createRef, updateRef and deleteRef supply the mutations, and
        // all three lower-case flags are true.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:insertMutationName", "createRef",
            "other:insertMutationConfig", "input:CreateRefInput!",
            "other:updateMutationName", "updateRef",
            "other:updateMutationConfig", "input:UpdateRefInput!",
            "other:deleteMutationName", "deleteRef",
            "other:deleteMutationConfig", "input:DeleteRefInput!",
            "title", "Branches",
            "desc", "Lists information about branches in a repository.",
            "other:possiblePaths", "{'path':'/repository/refs/edges/node','Name':{'path':'/repository/ref'}}",
            "other:paginationObjects", "{'refs':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "true",
            "other:isUpdateable", "true",
            "other:isDeletable", "true"
        });
        // The fields list types edges as [RepositoryCollaboratorEdge] and nodes as [User]. Depth 2
        // counts repository and collaborators. User columns come from Model_Users.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "Collaborators",
            "desc", "A list of collaborators associated with the repository.",
            "other:paginationobjects", "{'collaborators':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'2','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[RepositoryCollaboratorEdge]'},{'name':'nodes','type':'[User]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/repository/collaborators/edges/node'}"
        });
        // Commit comments paged at repository level through commitComments, with columns from
        // Model_Comments.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Comments.rsd",
            "title", "CommitComments",
            "desc", "Lists information about comments which were made on a specific commit.",
            "other:possiblePaths", "{'path':'/repository/commitComments/edges/node'}",
            "other:paginationObjects", "{'commitComments':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Although its kind is VIEW, it sets isInsertable true and names createCommitOnBranch as
        // the insert mutation, while update and delete are false. Its path and pagination match
        // RepositoryCommits. A REST entry further down reuses the Commits title for gist history.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:insertMutationName", "createCommitOnBranch",
            "other:insertMutationConfig", "input:CreateCommitOnBranchInput!",
            "title", "Commits",
            "desc", "Lists information about commits done in a repository .",
            "other:possiblePaths", "{'path':'/repository/ref/target/... on Commit/history/edges/node'}",
            "other:paginationObjects", "{'history':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "true",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Update-only table: pinEnvironment is its one mutation, and insert and delete flags are
        // false. The path ends with a slash after node.
        definitions.add(new String[] {
            "TABLE",
            "title", "Environments", 
            "other:isinternal", "true",
            "other:updateMutationName", "pinEnvironment",
            "other:updateMutationConfig", "input:PinEnvironmentInput!",
            "description", "A list of environments that are in this repository.",
            "other:possiblepaths", "{'path':'/repository/environments/edges/node/'}",
            "other:paginationObjects", "{'environments':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "false"
        });
        // Pages a repository's forks connection. A REST entry titled Forks for gist forks comes
        // later, and the list keeps both.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Forks",
            "desc", "Lists information about forks of a repository.",
            "other:possiblePaths", "{'path':'repository/forks/edges/node'}",
            "other:paginationObjects", "{'forks':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Actors assigned to one issue, reached through repository and then issue, paging
        // assignedActors.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssueAssignedActors",
            "desc", "Lists information about the assigned actors to the repository's issues.",
            "other:possiblePaths", "{'path':'/repository/issue/assignedActors/edges/node'}",
            "other:paginationObjects", "{'assignedActors':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Users assigned to one issue, paging assignees with columns from Model_Users.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "IssueAssignees",
            "desc", "Lists information about the users assigned to the repository's issues.",
            "other:possiblePaths", "{'path':'/repository/issue/assignees/edges/node'}",
            "other:paginationObjects", "{'assignees':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Supports all three writes: deleteIssueComment, updateIssueComment and addComment, each
        // with one non-null input argument. Columns come from Model_Comments.rsd, minus DatabaseId
        // as listed in other:exclude.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:deleteMutationName", "deleteIssueComment",
            "other:deleteMutationConfig", "input:DeleteIssueCommentInput!",
            "other:updateMutationName", "updateIssueComment",
            "other:updateMutationConfig", "input:UpdateIssueCommentInput!",
            "other:insertMutationName", "addComment",
            "other:insertMutationConfig", "input:AddCommentInput!",
            "other:extends", "Model_Comments.rsd",
            "other:exclude", "DatabaseId",
            "title", "IssueComments",
            "desc", "Lists information about comments which were made on a specific issue.",
            "other:possiblePaths", "{'path':'/repository/issue/comments/edges/node'}",
            "other:paginationObjects", "{'comments':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Pages closedByPullRequestsReferences of one issue. It is read-only, with no flags or
        // mutations.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssuePullRequests",
            "desc", "List of pull requests referenced from issues.",
            "other:possiblePaths", "{'path':'/repository/issue/closedByPullRequestsReferences/edges/node'}",
            "other:paginationObjects", "{'closedByPullRequestsReferences':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Issue search table built like Repositories: type set to ISSUE at depth 1, count read
        // from issueCount, and an Id key mapping to node with an Issue fragment. Create, update
        // and delete mutations are named, and all three flags are true.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Issues",
            "other:deleteMutationName", "deleteIssue",
            "other:deleteMutationConfig", "input:DeleteIssueInput!",
            "other:updateMutationName", "updateIssue",
            "other:updateMutationConfig", "input:UpdateIssueInput!",
            "other:insertMutationName", "createIssue",
            "other:insertMutationConfig", "input:CreateIssueInput!",
            "desc", "Lists all project issues.",
            "other:countPath", "/search/issueCount",
            "other:possiblePaths", "{'path':'/search/edges/node/... on Issue', 'Id':{'path':'/node/... on Issue'}}",
            "other:requiredArguments", "{'arguments':[{'name':'type','depth':1,'value':'ISSUE','ArgumentType':'SearchType!'}]}",
            "other:paginationObjects", "{'search':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Its possiblePaths has no top-level path key. The only route sits under BlockingId and
        // pages blockedBy of an issue reached through node.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssuesBlockedBy",
            "desc", "Lists all project issues which the specified issue is blocked by.",
            "other:possiblePaths", "{'BlockingId':{'path':'/node/... on Issue/blockedBy/edges/node/... on Issue'}}",
            "other:paginationObjects", "{'blockedBy':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "false"
        });
        // Mirror of the previous entry: BlockedById holds the only route, and it pages the
        // blocking connection of the issue.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssuesBlocking",
            "desc", "Lists all project issues which the specified issue is blocking.",
            "other:possiblePaths", "{'BlockedById':{'path':'/node/... on Issue/blocking/edges/node/... on Issue'}}",
            "other:paginationObjects", "{'blocking':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "false",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "false"
        });
        // Hidden issue list that pages repository issues directly instead of through search, with
        // columns from Repository_Issues.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:ishidden", "true",
            "other:extends", "Repository_Issues.rsd",
            "title", "IssuesNonSearch",
            "desc", "Lists all project issues.",
            "other:possiblePaths", "{'path':'/repository/issues/edges/node'}",
            "other:paginationObjects", "{'issues':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Actors suggested for one issue, reached through repository and issue, paging
        // suggestedActors.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssueSuggestedActors",
            "desc", "Lists information about the suggested actors to the repository's issues.",
            "other:possiblePaths", "{'path':'/repository/issue/suggestedActors/edges/node'}",
            "other:paginationObjects", "{'suggestedActors':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Repository-level issue types paged through issueTypes in the short pagination form,
        // without the depth or fields list that OrganizationIssueTypes carries.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "IssueTypes",
            "desc", "Lists information about repository issue types.",
            "other:possiblePaths", "{'path':'/repository/issueTypes/edges/node'}",
            "other:paginationObjects", "{'issueTypes':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Writable labels with createLabel, updateLabel and deleteLabel. The flags mix spellings
        // within one entry: isInsertable in lower case beside IsUpdateable and IsDeletable. The
        // Name key maps to a single label path.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Labels",
            "desc", "Lists information about the different labels you can apply on an issue.",
            "other:isInsertable","true",
            "other:IsUpdateable","true",
            "other:IsDeletable","true",
            "other:insertMutationName", "createLabel",
            "other:updateMutationName", "updateLabel",
            "other:deleteMutationName", "deleteLabel",
            "other:insertMutationConfig", "input:CreateLabelInput!",
            "other:updateMutationConfig", "input:UpdateLabelInput!",
            "other:deleteMutationConfig", "input:DeleteLabelInput!",
            "other:possiblePaths", "{'path':'/repository/labels/edges/node','Name':{'path':'/repository/label'}}",
            "other:paginationObjects", "{'labels':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Users who can be mentioned in a repository, paging mentionableUsers with columns from
        // Model_Users.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "MentionableUsers",
            "desc", "Lists information about the users that can be mentioned in the context of the repository.",
            "other:possiblePaths", "{'path':'/repository/mentionableUsers/edges/node'}",
            "other:paginationObjects", "{'mentionableUsers':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Merge queue entries in the full pagination form. Depth 3 counts repository, mergeQueue
        // and entries.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "MergeQueueEntries",
            "desc", "Lists information about the different entries on an merge queue.",
            "other:paginationobjects", "{'entries':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[MergeQueueEntryEdge]'},{'name':'nodes','type':'[MergeQueueEntry]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:possiblepaths", "{'path':'/repository/mergeQueue/entries/edges/node'}"
        });
        // The only entry that sets other:schema, here to Repository. It reads a single mergeQueue
        // object, with a path ending in a slash, and has no pagination map.
        definitions.add(new String[] {
            "VIEW",
            "title", "MergeQueues",
            "other:schema", "Repository",
            "description", "Lists information about the different labels you can apply on an issue.",
            "other:isinternal","true",
            "other:possiblepaths", "{'path':'/repository/mergeQueue/'}"
        });
        // Milestones list, plus a Number key that maps to a single milestone path.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Milestones",
            "desc", "Lists information about milestones in a repository.",
            "other:possiblePaths", "{'path':'/repository/milestones/edges/node','Number':{'path':'/repository/milestone'}}",
            "other:paginationObjects", "{'milestones':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Actors assigned to a pull request, with each node narrowed by an inline fragment on
        // Actor.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "PullRequestAssignedActors",
            "desc", "Assigned actors to this pull request.",
            "other:possiblePaths", "{'path':'/repository/pullRequest/assignedActors/edges/node/... on Actor'}",
            "other:paginationObjects", "{'assignedActors':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Pull request comments reached through node and a PullRequest fragment. The fields list
        // types nodes as [IssueComment], and depth 3 counts node, the fragment and comments.
        // DatabaseId is excluded from the Model_Comments.rsd columns.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Comments.rsd",
            "other:exclude", "DatabaseId",
            "title", "PullRequestComments",
            "desc", "Lists information about comments which were made on a specific pull request.",
            "other:possiblePaths", "{'path':'/node/... on PullRequest/comments/edges/node'}",
            "other:paginationObjects", "{'comments':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[IssueCommentEdge]'},{'name':'nodes','type':'[IssueComment]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // The only entry that sets other:keys, here to PullRequestCommitId. Each row reads the
        // commit field under the paged commits edges, with columns from Repository_Commits.rsd.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "PullRequestCommits",
            "other:extends", "Repository_Commits.rsd",
            "other:keys", "PullRequestCommitId",
            "desc", "Lists information about commits associated with pull requests.",
            "other:possiblePaths", "{'path':'/repository/pullRequest/commits/edges/node/commit'}",
            "other:paginationObjects", "{'commits':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Files changed in a pull request, paging the files connection under repository and
        // pullRequest.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "PullRequestFiles",
            "desc", "Lists the files changed within pull requests.",
            "other:possiblePaths", "{'path':'/repository/pullRequest/files/edges/node'}",
            "other:paginationObjects", "{'files':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Comments reached through node and an inline fragment, with depth 3 counting node, the
        // fragment and comments. DatabaseId is excluded from the Model_Comments.rsd columns.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Comments.rsd",
            "other:exclude", "DatabaseId",
            "title", "PullRequestReviewComments",
            "desc", "Lists information about comments which were made on a pull request review.",
            "other:possiblePaths", "{'path':'/node/... on PullRequestReview/comments/edges/node'}",
            "other:paginationObjects", "{'comments':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'3','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[PullRequestReviewCommentEdge]'},{'name':'nodes','type':'[PullRequestReviewComment]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Insert and delete name the same mutation and the same input type, and update stays off.
        // The path goes through node and a PullRequest fragment.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "other:deleteMutationName", "requestReviews",
            "other:deleteMutationConfig", "input:RequestReviewsInput!",
            "other:insertMutationName", "requestReviews",
            "other:insertMutationConfig", "input:RequestReviewsInput!",
            "title", "PullRequestReviewRequests",
            "desc", "Lists review requests associated with pull requests.",
            "other:possiblePaths", "{'path':'/node/... on PullRequest/reviewRequests/edges/node'}",
            "other:paginationObjects", "{'reviewRequests':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Pages a connection under repository and pullRequest, with Model_Comments.rsd columns
        // minus DatabaseId and no write attributes.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Comments.rsd",
            "other:exclude", "DatabaseId",
            "title", "PullRequestReviews",
            "desc", "Lists information about pull request reviews in a repository.",
            "other:possiblePaths", "{'path':'/repository/pullRequest/reviews/edges/node'}",
            "other:paginationObjects", "{'reviews':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Writable pull requests with create and update mutations only; delete is off. The Number
        // key maps to a single pullRequest path.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "PullRequests",
            "other:updateMutationName", "updatePullRequest",
            "other:updateMutationConfig", "input:UpdatePullRequestInput!",
            "other:insertMutationName", "createPullRequest",
            "other:insertMutationConfig", "input:CreatePullRequestInput!",
            "desc", "Lists information about pull requests in a repository.",
            "other:possiblePaths", "{'path':'/repository/pullRequests/edges/node','Number':{'path':'/repository/pullRequest'}}",
            "other:paginationObjects", "{'pullRequests':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "false"
        });
        // Actors suggested for a pull request, with each node narrowed by an inline fragment on
        // Actor.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "PullRequestSuggestedActors",
            "desc", "Suggested actors for this pull request.",
            "other:possiblePaths", "{'path':'/repository/pullRequest/suggestedActors/edges/node/... on Actor'}",
            "other:paginationObjects", "{'suggestedActors':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Assets of one release, reached through repository and release and paged through
        // releaseAssets.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "ReleaseAssets",
            "desc", "List of releases assets which are dependent on a release.",
            "other:possiblePaths", "{'path':'/repository/release/releaseAssets/edges/node'}",
            "other:paginationObjects", "{'releaseAssets':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Mixes a GraphQL read path with REST writes. Insert posts to the releases collection,
        // while update and delete address one release by {DatabaseId}. Each write names /json as
        // its repeat element path. The TagName key maps to a single release path.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Releases",
            "desc", "Lists information about the different releases of a repository.",
            "other:isInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true",
            "other:insertendpoint", "/repos/{owner}/{repo}/releases",
            "other:insertrepeatelementxpath", "/json",
            "other:insertmethod", "POST",
            "other:updateendpoint", "/repos/{owner}/{repo}/releases/{DatabaseId}",
            "other:updaterepeatelementxpath", "/json",
            "other:updatemethod", "PATCH",
            "other:deleteendpoint", "/repos/{owner}/{repo}/releases/{DatabaseId}",
            "other:deleterepeatelementxpath", "/json",
            "other:deletemethod", "DELETE",
            "other:possiblePaths", "{'path':'/repository/releases/edges/node','TagName':{'path':'/repository/release'}}",
            "other:paginationObjects", "{'releases':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Repository stargazers with Model_Users.rsd columns. The gist stargazers entry near the
        // top has the same title, and both stay in the list.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "Stargazers",
            "desc", "Lists information about the users who have starred this repository.",
            "other:possiblePaths", "{'path':'/repository/stargazers/edges/node'}",
            "other:paginationObjects", "{'stargazers':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Topics applied to a repository, paged through repositoryTopics.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Topics",
            "desc", "A list of applied repository-topic associations for this repository.",
            "other:possiblePaths", "{'path':'/repository/repositoryTopics/edges/node'}",
            "other:paginationObjects", "{'repositoryTopics':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });
        // Only update is allowed, using dismissRepositoryVulnerabilityAlert. The Number key maps
        // to a single vulnerabilityAlert path.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "VulnerabilityAlerts",
            "desc", "Lists Dependabot vulnerability alerts for the repository.",
            "other:updateMutationName", "dismissRepositoryVulnerabilityAlert",
            "other:updateMutationConfig", "input:DismissRepositoryVulnerabilityAlertInput!",
            "other:possiblePaths", "{'path':'/repository/vulnerabilityAlerts/edges/node','Number':{'path':'/repository/vulnerabilityAlert'}}",
            "other:paginationObjects", "{'vulnerabilityAlerts':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}",
            "other:isInsertable", "false",
            "other:isUpdateable", "true",
            "other:isDeletable", "false"
        });
        // Repository watchers with Model_Users.rsd columns; this is the last GraphQL-mapped entry
        // before the REST-only group.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "other:extends", "Model_Users.rsd",
            "title", "Watchers",
            "desc", "A list of users watching the repository.",
            "other:possiblePaths", "{'path':'/repository/watchers/edges/node'}",
            "other:paginationObjects", "{'watchers':{'cursorPath':'after','pageSizeArgumentPath':'first','paginationType':'Cursor','isConnection':'True','pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}"
        });

        /*
         * REST-only objects.
         */

        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CommitFiles",
            "description", "Lists up to three hundred files for each gist at every revision, including up to one megabyte of content per file.",
            "other:repeatelementxpath", "/json/files/%",
            "other:selectendpoint", "/gists/{GistName}/{GistSha}"
        });
        // REST-only entries carry selectendpoint and repeatelementxpath in place of GraphQL paths.
        // This one also sets supportspagination to true and reads each commit from the JSON root
        // array, /json.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Commits",
            "description", "Lists the commit history of gists.",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:selectendpoint", "/gists/{GistName}/commits"
        });
        // Every write endpoint is the same /gists/{GistName} URL with PATCH, including delete.
        // Upsert has its own endpoint and method attributes. Rows are read, and updated, through
        // an element path under /json/files whose last step is %.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Files",
            "description", "Lists up to three hundred files for each gist at their most recent revisions, including up to one megabyte of content per file.",
            "other:repeatelementxpath", "/json/files/%",
            "other:updaterepeatelementxpath", "/json/files/%", 
            "other:upsertendpoint", "/gists/{GistName}", 
            "other:upsertmethod", "PATCH", 
            "other:updateendpoint", "/gists/{GistName}", 
            "other:updatemethod", "PATCH", 
            "other:selectendpoint", "/gists/{GistName}", 
            "other:deleteendpoint", "/gists/{GistName}", 
            "other:deletemethod", "PATCH", 
            "other:IsInsertable", "false",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Gist forks list, paged, read from the JSON root array.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Forks",
            "description", "Lists gist forks.",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:selectendpoint", "/gists/{GistName}/forks"
        });
        // selectendpoint holds two comma-separated templates: one for a single gist by {Name} and
        // one for an owner's gists by {OwnerLogin}. Insert posts to /gists, update patches
        // /gists/{Name}, and delete sends DELETE to /gists/{Name}.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Gists",
            "description", "Lists gists at their most recent revisions.",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:selectendpoint", "/gists/{Name},/users/{OwnerLogin}/gists", 
            "other:updateendpoint", "/gists/{Name}", 
            "other:updatemethod", "PATCH", 
            "other:insertendpoint", "/gists", 
            "other:insertrepeatelementxpath", "/json", 
            "other:insertmethod", "POST", 
            "other:deleteendpoint", "/gists/{Name}", 
            "other:deletemethod", "DELETE", 
            "other:IsInsertable", "true",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Reads the fork_of object of a gist as its row and inserts with a POST to the forks
        // endpoint. Selects address the gist by {GistName}, while the insert endpoint uses {Name}.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Parents",
            "description", "Lists parent gist information for forked gists.",
            "other:repeatelementxpath", "/json/fork_of",
            "other:selectendpoint", "/gists/{GistName}", 
            "other:insertrepeatelementxpath", "/json", 
            "other:insertendpoint", "/gists/{Name}/forks", 
            "other:insertmethod", "POST", 
            "other:IsInsertable", "true",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "false"
        });
        // Two select templates, one gist by {Name} or the starred list. The entry is paged and all
        // three write flags are false.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "Starred",
            "description", "Lists starred gists for the authenticated user.",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:selectendpoint", "/gists/{Name},/gists/starred", 
            "other:IsInsertable", "false",
            "other:IsUpdateable", "false",
            "other:IsDeletable", "false"
        });
        // Schemas are upserted with PATCH on the same URL they are read from. upsertpath
        // /json/properties[{0}] contains a {0} index placeholder. IsInsertable and IsUpdateable
        // are false while upsert attributes are set, and delete removes one schema by {Name}.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "RepositoryCustomPropertySchemas",
            "desc", "Gets all custom properties schemas for repositories.",
            "other:selectendpoint", "/orgs/{OrganizationLogin}/properties/schema",
            "other:repeatelementxpath", "/json",
            "other:upsertendpoint", "/orgs/{OrganizationLogin}/properties/schema", 
            "other:upsertpath", "/json/properties[{0}]", 
            "other:upsertmethod", "PATCH", 
            "other:deleteendpoint", "/orgs/{OrganizationLogin}/properties/schema/{Name}", 
            "other:deletemethod", "DELETE", 
            "other:IsInsertable", "false", 
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Rows come from the elements of /json/properties, and other:searchquery is set to
        // repository_query. Both upsert and delete use PATCH on the values endpoint, each with the
        // same {0}-indexed path into properties.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "RepositoryCustomPropertyValues",
            "desc", "Lists organization repositories with all of their custom property values.",
            "other:selectendpoint", "/orgs/{OrganizationLogin}/properties/values",
            "other:repeatelementxpath", "/json/properties",
            "other:searchquery", "repository_query",
            "other:upsertendpoint", "/orgs/{OrganizationLogin}/properties/values", 
            "other:upsertmethod", "PATCH", 
            "other:upsertpath", "/json/properties[{0}]", 
            "other:deleteendpoint", "/orgs/{OrganizationLogin}/properties/values", 
            "other:deletemethod", "PATCH", 
            "other:deletepath", "/json/properties[{0}]", 
            "other:IsInsertable", "false", 
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Read-only, paged list of the locations of one alert, selected by {AlertNumber}.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CodeScanningAlertInstances",
            "desc", "Lists all code locations where a specific code scanning alert occurs.",
            "other:selectendpoint", "/repos/{owner}/{repo}/code-scanning/alerts/{AlertNumber}/instances",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Two select templates, all alerts or one by {Number}. Update patches one alert and reads
        // the response from /json. Insert and delete are off.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "CodeScanningAlerts",
            "desc", "Lists code scanning alerts for the repository.",
            "other:selectendpoint", "/repos/{owner}/{repo}/code-scanning/alerts,/repos/{owner}/{repo}/code-scanning/alerts/{Number}",
            "other:supportspagination", "true",
            "other:updateendpoint", "/repos/{owner}/{repo}/code-scanning/alerts/{Number}",
            "other:updaterepeatelementxpath", "/json",
            "other:updatemethod", "PATCH",
            "other:repeatelementxpath", "/json",
            "other:isInsertable", "false",
            "other:isUpdateable", "true",
            "other:isDeletable", "false"
        });
        // Two select templates, all analyses or one by {Id}. The entry is paged and read-only.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CodeScanningAnalyses",
            "desc", "Lists code scanning analyses for the repository.",
            "other:selectendpoint", "/repos/{owner}/{repo}/code-scanning/analyses,/repos/{owner}/{repo}/code-scanning/analyses/{Id}",
            "other:supportspagination", "true",
            "other:repeatelementxpath", "/json",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // repeatelementxpath lists three comma-separated element paths, base_commit, commits and
        // merge_base_commit, taken from one compare response. The endpoint template joins {base}
        // and {head} with three dots.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CommitCompare",
            "description", "Lists information about relevant commits for the specified BASE and HEAD references.",
            "other:selectendpoint", "/repos/{owner}/{repo}/compare/{base}...{head}",
            "other:repeatelementxpath", "/json/base_commit,/json/commits,/json/merge_base_commit",
            "other:supportspagination", "true"
        });
        // Same compare endpoint as the previous entry, reading its files array. Unlike that entry,
        // it sets no pagination flag.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CommitCompareFiles",
            "description", "Lists information about file changes between the specified BASE and HEAD references. The list includes up to 300 changed files for the entire comparison.",
            "other:selectendpoint", "/repos/{owner}/{repo}/compare/{base}...{head}",
            "other:repeatelementxpath", "/json/files"
        });
        // Second CommitFiles title, after the gist one; this one reads the files of one commit
        // addressed by {commitoid}, with pagination on.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "CommitFiles",
            "description", "Lists information about changed files for commits.",
            "other:selectendpoint", "/repos/{owner}/{repo}/commits/{commitoid}",
            "other:repeatelementxpath", "/json/files",
            "other:supportspagination", "true"
        });
        // Repository-level counterpart of the organization property values. Upsert and delete both
        // PATCH the same values endpoint with the path /json/properties[{0}], and each also names
        // /json as its repeat element path.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "CustomProperties",
            "desc", "Gets all custom property values that are set for the repository.",
            "other:selectendpoint", "/repos/{owner}/{repo}/properties/values",
            "other:repeatelementxpath", "/json",
            "other:upsertendpoint", "/repos/{owner}/{repo}/properties/values", 
            "other:upsertpath", "/json/properties[{0}]", 
            "other:upsertrepeatelementxpath", "/json", 
            "other:upsertmethod", "PATCH", 
            "other:deleteendpoint", "/repos/{owner}/{repo}/properties/values", 
            "other:deleterepeatelementxpath", "/json", 
            "other:deletemethod", "PATCH", 
            "other:deletepath", "/json/properties[{0}]", 
            "other:IsInsertable", "false", 
            "other:IsUpdateable", "false",
            "other:IsDeletable", "true"
        });
        // Update and delete address one invitation by {DatabaseId}, with PATCH and DELETE
        // respectively. Insert is off, and reads are paged from the JSON root.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "Invitations",
            "desc", "List and manage invitations to collaborate on the repository.",
            "other:supportspagination", "true",
            "other:selectendpoint", "/repos/{owner}/{repo}/invitations",
            "other:repeatelementxpath", "/json",
            "other:updateendpoint", "/repos/{owner}/{repo}/invitations/{DatabaseId}", 
            "other:updaterepeatelementxpath", "/json", 
            "other:updatemethod", "PATCH", 
            "other:deleteendpoint", "/repos/{owner}/{repo}/invitations/{DatabaseId}", 
            "other:deleterepeatelementxpath", "/json", 
            "other:deletemethod", "DELETE",
            "other:isInsertable", "false",
            "other:IsUpdateable", "true",
            "other:IsDeletable", "true"
        });
        // Locations of one secret scanning alert, selected by {AlertNumber}. The entry is paged
        // and read-only.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "SecretScanningAlertLocations",
            "desc", "Lists all locations where a secret scanning alert was detected.",
            "other:supportspagination", "true",
            "other:selectendpoint", "/repos/{owner}/{repo}/secret-scanning/alerts/{AlertNumber}/locations",
            "other:repeatelementxpath", "/json",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // Two select templates and a PATCH update on one alert, like CodeScanningAlerts. This is
        // the only entry carrying other:sensitive, set to secret.
        definitions.add(new String[] {
            "TABLE",
            "other:isinternal", "true",
            "title", "SecretScanningAlerts",
            "desc", "Lists secret scanning alerts for the repository.",
            "other:selectendpoint", "/repos/{owner}/{repo}/secret-scanning/alerts,/repos/{owner}/{repo}/secret-scanning/alerts/{Number}",
            "other:supportspagination", "true",
            "other:updateendpoint", "/repos/{owner}/{repo}/secret-scanning/alerts/{Number}",
            "other:updaterepeatelementxpath", "/json",
            "other:updatemethod", "PATCH",
            "other:repeatelementxpath", "/json",
            "other:isInsertable", "false",
            "other:isUpdateable", "true",
            "other:isDeletable", "false",
            "other:sensitive", "secret"
        });
        // Four comma-separated element paths, one per scan-type array in the scan-history
        // response. There is no pagination flag, and all write flags are false.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "SecretScanningHistory",
            "desc", "Lists secret scanning scans by type for the repository.",
            "other:selectendpoint", "/repos/{owner}/{repo}/secret-scanning/scan-history",
            "other:repeatelementxpath", "/json/incremental_scans,/json/backfill_scans,/json/pattern_update_scans,/json/custom_pattern_backfill_scans",
            "other:isInsertable", "false",
            "other:isUpdateable", "false",
            "other:isDeletable", "false"
        });
        // The description text contains a {0} placeholder. Rows come from the clones array of the
        // response.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "TrafficClones",
            "desc", "Get the total number of clones and breakdown per {0} for the last 14 days.",
            "other:selectendpoint", "/repos/{owner}/{repo}/traffic/clones",
            "other:repeatelementxpath", "/json/clones"
        });
        // Same shape as the clones entry, reading the views array instead, with the same {0}
        // placeholder in its description.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "TrafficPageViews",
            "desc", "Get the total number of views and breakdown per {0} for the last 14 days.",
            "other:selectendpoint", "/repos/{owner}/{repo}/traffic/views",
            "other:repeatelementxpath", "/json/views"
        });
        // Popular content paths, read from the JSON root array, with no pagination.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "TrafficTopReferralPaths",
            "desc", "Get the top 10 popular contents over the last 14 days.",
            "other:selectendpoint", "/repos/{owner}/{repo}/traffic/popular/paths",
            "other:repeatelementxpath", "/json"
        });
        // Top referrers, read from the JSON root array; this is the last entry appended to the
        // list.
        definitions.add(new String[] {
            "VIEW",
            "other:isinternal", "true",
            "title", "TrafficTopReferralSources",
            "desc", "Get the top 10 referrers over the last 14 days.",
            "other:selectendpoint", "/repos/{owner}/{repo}/traffic/popular/referrers",
            "other:repeatelementxpath", "/json"
        });
    }
}
