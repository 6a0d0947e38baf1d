export { useGet, usePost, usePut, usePatch, useDelete, useUpload, pathToUrl, mergeServiceConfig } from '@hope/api'
export type { ServiceRequestConfig, ApiClient, ApiRequestConfig, RequestConfigExtra } from '@hope/api'
