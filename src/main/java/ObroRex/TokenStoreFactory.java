package ObroRex;

class TokenStoreFactory
{
   public TokenStore create( ConnectionInfo connectionInfo, String storeName, String persistenceRoot ) throws Exception
   {
      boolean inMemory = OAuthStorageSupport.useMemoryStorage( connectionInfo ) &&
         !StringUtil.toBoolean( connectionInfo.getProperty( "ForceStoreOAuthTokens" ), false );

      String persistenceValue = StringUtil.ifNull( persistenceRoot, "" );

      if ( !inMemory && persistenceValue.equals( "" ) )
         return null;
      
      if ( persistenceValue.startsWith( "memory://" ) )
         return MemoryTokenStore.get( persistenceValue );

      // The key combines the store name with the hash of OAuthSettingsLocation, so the same name
      // and location always give the same key.
      if ( inMemory )
         return MemoryTokenStore.get( "memory://" + storeName + "/" + connectionInfo.getProperty( "OAuthSettingsLocation" ).hashCode() );

      if  ( KeyringTokenStore.accepts( persistenceValue ) )
         return KeyringTokenStore.open( connectionInfo, persistenceValue );
         
      if ( persistenceValue.startsWith( "externalToken://" ) )
         throw ConnectionErrors.create(ErrorCategory.OAUTH, "externalToken:// indicates external token store, but none was configured");

      return new FileTokenStore( StringUtil.expandPath( persistenceValue ) );
   }
}
